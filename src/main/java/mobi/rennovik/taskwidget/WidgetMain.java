/*
 * Registered provider that uses only inherited behaviour. Its own class name keys its widgets.
 */
package mobi.rennovik.taskwidget;

public class WidgetMain extends AbstractWidgetMain {

}
