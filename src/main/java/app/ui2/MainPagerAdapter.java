/*
 * Supplies the main screen's three pages (online, offline, account) to a state-saving pager and
 * tracks the fragment at each position so callers can reach it. instantiateItem records the
 * fragment the base class returns, whether new or restored, and destroyItem removes it. As a
 * result, getFragmentAt returns null for a position that is not currently instantiated.
 */
package app.ui2;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.base.ViewModelFragment;
import app.state.ServiceAvailability;

import com.zallador.idport.fragments.MainAccountFragment;
import com.zallador.idport.fragments.MainOfflineFragment;
import com.zallador.idport.fragments.MainOnlineFragment;

import eu.inloop.viewmodel.support.ViewModelStatePagerAdapter;

/**
 * Main View Pager adapter
 */
public class MainPagerAdapter extends ViewModelStatePagerAdapter {

    // currently instantiated fragments, by position
    private SparseArray<ViewModelFragment> fragments = new SparseArray<>();
    private ServiceAvailability listener;

    public MainPagerAdapter(FragmentManager fragmentManager, ServiceAvailability listener) {
        super(fragmentManager);
        this.listener = listener;
    }

    @Override
    public void destroyItem(ViewGroup container, final int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Only the online page receives the listener, and setListener affects only pages
                // created after it is called.
                return MainOnlineFragment.newInstance(listener);
            case 1:
                return MainOfflineFragment.newInstance();
            case 2:
                return MainAccountFragment.newInstance();
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The cast requires every page to be a ViewModelFragment.
        ViewModelFragment fragment = (ViewModelFragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem; positions outside 0 to 2 return null.
        return 3;
    }

    public ViewModelFragment getFragmentAt(final int position) {
        return fragments.get(position);
    }

    public void setListener(ServiceAvailability listener) {
        this.listener = listener;
    }
}
