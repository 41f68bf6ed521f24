// Stand-in for eu.inloop:androidviewmodel (not served by a registry): the view side of a view model.
package eu.inloop.viewmodel;

public interface IView {

    /** Drops this view's model for good (the screen is gone, not only recreated). */
    void removeViewModel();
}
