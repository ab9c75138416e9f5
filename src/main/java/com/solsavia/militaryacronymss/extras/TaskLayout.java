package com.solsavia.militaryacronymss.extras;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;

/**
 * Loading and error views added on top of a screen's root, switched with the screen's content
 * container so only one of loading, error or content shows at a time.
 */
public class TaskLayout {
    private final ViewGroup contentContainer;
    private final View loadingView;
    private final TextView loadingText;
    private final View errorView;
    private final ImageView errorImage;
    private final TextView errorText;
    private final Button errorButton;

    public TaskLayout(Context context, LayoutInflater inflater, ViewGroup root, ViewGroup contentContainer) {
        this.contentContainer = contentContainer;

        inflater.inflate(R.layout.extra_task_layout, root, true);

        loadingView = root.findViewById(R.id.extra_task_layout_loading);
        loadingText = (TextView) root.findViewById(R.id.extra_task_layout_loading_text);
        errorView = root.findViewById(R.id.extra_task_layout_error);
        errorImage = (ImageView) root.findViewById(R.id.extra_task_layout_error_image);
        errorText = (TextView) root.findViewById(R.id.extra_task_layout_error_text);
        errorButton = (Button) root.findViewById(R.id.extra_task_layout_error_button);
    }

    public void setShowingErrorButton(boolean showing) {
        errorButton.setVisibility(showing ? View.VISIBLE : View.GONE);
    }

    public void setLoadingText(String text) {
        loadingText.setText(text);
    }

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    public void setErrorImageResource(int resource) {
        errorImage.setImageResource(resource);
    }

    public void setErrorButtonText(String text) {
        errorButton.setText(text);
    }

    public void setErrorButtonClickListener(View.OnClickListener listener) {
        errorButton.setOnClickListener(listener);
    }

    public void switchToLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.GONE);
    }

    public void switchToError() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        contentContainer.setVisibility(View.GONE);
    }

    public void switchToContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        contentContainer.setVisibility(View.VISIBLE);
    }
}
