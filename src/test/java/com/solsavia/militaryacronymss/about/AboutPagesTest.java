/*
 * Tests the about pages by opening SettingsSecondActivity with each page id and checking what its
 * RecyclerView rows show and do. open() starts the activity and waits for the list to fill. row()
 * brings one adapter position on screen and returns its view, and page() and snackbar() read what
 * a click left behind. Each test compares rows with the page's raw XML file, or checks the
 * intents, dialogs and snackbars that clicks and menu items produce.
 */
package com.solsavia.militaryacronymss.about;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.settings.Settings;
import com.solsavia.militaryacronymss.settings.SettingsSecondActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;

/** The four about pages as SettingsSecondActivity opens them: their lists, clicks and menus. */
@RunWith(RobolectricTestRunner.class)
public class AboutPagesTest {
    private static final String FEEDBACK = "mailto:feedback@exampledev.example";

    /**
     * Passes the same int extra that SettingsSecondActivity reads to choose its page.
     */
    private Activity open(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsSecondActivity.class)
                .putExtra("preference_fragment", id);
        Activity activity = Robolectric.buildActivity(SettingsSecondActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.about_fragment_recycler);
        // The list fills after setup returns, so the main looper is idled in 10 ms steps, at most
        // 200 times (about two seconds), until there is an adapter and a laid-out row.
        for (int i = 0; i < 200 && (list.getAdapter() == null || list.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        return activity;
    }

    private View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.about_fragment_recycler);
        // Scrolling and idling lay out the row first, since findViewHolderForAdapterPosition
        // returns null for positions that are not laid out.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static WebView page(Dialog dialog) {
        // The dialog's WebView is taken as the first child of its custom view frame.
        return (WebView) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String snackbar(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // null means no snackbar is on screen.
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void eachPageListsTheItemsOfItsRawFile() throws Exception {
        // Each page id is paired with its raw XML file. tags holds, at the same index, the element
        // name, the title attribute and the subtitle attribute.
        int[][] pages = {{Settings.SETTINGS_ITEM_CHANGELOG, R.raw.about_changelog},
                {Settings.SETTINGS_ITEM_TRANSLATORS, R.raw.about_translators},
                {Settings.SETTINGS_ITEM_LEGAL, R.raw.about_legal}, {Settings.SETTINGS_ITEM_FAQ, R.raw.about_faq}};
        String[][] tags = {{"Changelog", "version", null}, {"Translator", "language", "author"},
                {"Library", "title", "author"}, {"Faq", "question", "answer"}};
        for (int p = 0; p < pages.length; p++) {
            Activity activity = open(pages[p][0]);
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(activity.getResources().openRawResource(pages[p][1])).getElementsByTagName(tags[p][0]);
            RecyclerView list = activity.findViewById(R.id.about_fragment_recycler);
            // Every element with that name must become one row; the second check keeps an empty
            // file from passing trivially.
            assertEquals(nodes.getLength(), list.getAdapter().getItemCount());
            assertTrue(nodes.getLength() > 0);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element node = (Element) nodes.item(i);
                // A null subtitle attribute means the subtitle is the element's text as bullets.
                // For example, "\n  Fix A\n  Add B\n" trims to "Fix A\n  Add B", and each newline
                // with its surrounding spaces becomes "\n- ", giving "- Fix A\n- Add B".
                String sub = tags[p][2] != null ? node.getAttribute(tags[p][2])
                        : "- " + node.getTextContent().trim().replaceAll("\\s*\n\\s*", "\n- ");
                assertEquals(node.getAttribute(tags[p][1]), text(row(activity, i), R.id.about_item_title));
                assertEquals(sub, text(row(activity, i), R.id.about_item_sub_title));
            }
        }
    }

    @Test
    public void legalItemShowsItsNoticeInALicensesDialog() {
        Activity activity = open(Settings.SETTINGS_ITEM_LEGAL);
        // Row 1 of the legal page must open a dialog whose WebView was given the expected notice
        // as HTML data.
        row(activity, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView notices = page(dialog);
        assertTrue(shadowOf(notices).getLastLoadDataWithBaseURL().data.contains("AppIntro"));
    }

    @Test
    public void faqFeedbackItemAndHelpTranslateStartAnEmail() {
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse(FEEDBACK));
        ResolveInfo client = new ResolveInfo();
        client.activityInfo = new ActivityInfo();
        client.activityInfo.packageName = "mail.client";
        client.activityInfo.name = "mail.client.Compose";
        // Registers a mail app for the mailto intent, so that intent has an activity to resolve
        // to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(mail, client);

        Activity faq = open(Settings.SETTINGS_ITEM_FAQ);
        int last = ((RecyclerView) faq.findViewById(R.id.about_fragment_recycler)).getAdapter().getItemCount() - 1;
        row(faq, 0).performClick();
        // The first FAQ row starts nothing; only the last row starts the email.
        assertNull(shadowOf(faq).getNextStartedActivity());
        row(faq, last).performClick();
        assertEquals(FEEDBACK, shadowOf(faq).getNextStartedActivity().getDataString());

        Activity translators = open(Settings.SETTINGS_ITEM_TRANSLATORS);
        shadowOf(translators).clickMenuItem(R.id.about_menu_item_help_translate);
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(translators).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals(FEEDBACK, sent.getDataString());
    }

    @Test
    public void translatorAndChangelogItemsOpenTheirLinks() {
        Activity activity = open(Settings.SETTINGS_ITEM_TRANSLATORS);
        // Row 1 of the translators page opens its link with a view intent.
        row(activity, 1).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://exampledev.example/translate/es", intent.getDataString());

        Activity changelog = open(Settings.SETTINGS_ITEM_CHANGELOG);
        row(changelog, 1).performClick();
        // Changelog row 1 has no link, so clicking it starts nothing.
        assertNull(shadowOf(changelog).getNextStartedActivity());
        // The row without a link, recycled for the one with a link, shows its icon again.
        RecyclerView list = changelog.findViewById(R.id.about_fragment_recycler);
        RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(1);
        ((RecyclerView.Adapter) list.getAdapter()).onBindViewHolder(recycled, 0);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(R.id.about_item_action).getVisibility());
        row(changelog, 0).performClick();
        assertEquals("http://exampledev.example/mad/android/changelog.html", shadowOf(changelog).getNextStartedActivity().getDataString());
    }

    @Test
    public void termsOfServiceOpensWebDialogOnlineAndSnackbarOffline() {
        Activity activity = open(Settings.SETTINGS_ITEM_LEGAL);
        // With the default connectivity, the terms menu item opens a dialog whose WebView loads
        // the terms page.
        shadowOf(activity).clickMenuItem(R.id.about_menu_item_terms_of_service);
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = page(ShadowDialog.getLatestDialog());
        assertEquals("http://exampledev.example/mad/android/terms_of_service.html", shadowOf(page).getLastLoadedUrl());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline. The same click must then open no
        // new dialog and show only the no-internet snackbar.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(activity).clickMenuItem(R.id.about_menu_item_terms_of_service);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(activity.getString(R.string.settings_snackbar_text_no_internet), snackbar(activity));
    }
}
