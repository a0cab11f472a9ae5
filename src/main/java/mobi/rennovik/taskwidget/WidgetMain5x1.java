/*
 * Second registered provider, counted together with WidgetMain when deciding whether to stop the
 * service.
 */
package mobi.rennovik.taskwidget;

public class WidgetMain5x1 extends AbstractWidgetMain {

}
