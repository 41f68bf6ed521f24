/*
 * Base pager adapter that removes a page fragment through the framework and then calls
 * removeViewModel on it when the fragment implements IView.
 */
package eu.inloop.viewmodel.support;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import eu.inloop.viewmodel.IView;

public abstract class ViewModelStatePagerAdapter extends FragmentStatePagerAdapter {

    public ViewModelStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The superclass removal runs first, then the fragment type is checked. Fragments that do
        // not implement IView are left as they are.
        super.destroyItem(container, position, object);
        Fragment fragment = (Fragment) object;
        if (fragment instanceof IView) {
            ((IView) fragment).removeViewModel();
        }
    }
}
