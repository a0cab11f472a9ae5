package mobi.rennovik.taskwidget;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
