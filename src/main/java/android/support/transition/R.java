package android.support.transition;

public final class R {
    public static final class id {
        public static final int transition_current_scene = 2131755018;
        public static final int transition_scene_layoutid_cache = 2131755019;
    }
}
