package android.support.v4.a;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Stand-in for the obfuscated name of the support library's FragmentStatePagerAdapter
 * (support-fragment 28.0.0). getItem/getCount/getPageTitle call the obfuscated a(int)/b()/b(int)
 * and those hand on to the real ones, so a subclass may override either name.
 */
public abstract class s extends FragmentStatePagerAdapter {

    public s(FragmentManager fm) {
        super(fm);
    }

    public i a(int position) {
        return (i) getItem(position);
    }

    @Override
    public Fragment getItem(int position) {
        return a(position);
    }

    public int b() {
        return getCount();
    }

    @Override
    public int getCount() {
        return b();
    }

    public CharSequence b(int position) {
        return super.getPageTitle(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return b(position);
    }

    public void c() {
        notifyDataSetChanged();
    }
}
