package app.ui2;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zallador.idport.fragments.GuideFragment;

import eu.inloop.viewmodel.support.ViewModelStatePagerAdapter;

/**
 * Pages of the onboarding guide: one GuideFragment per step.
 */
public class GuidePagerAdapter extends ViewModelStatePagerAdapter {

    /** GuideFragment has texts for steps 0 to 2. */
    private static final int PAGE_COUNT = 3;

    public GuidePagerAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        return GuideFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
