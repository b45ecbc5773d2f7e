/*
 * Empty abstract base class over the support Fragment; it adds no members.
 */
package cc.garsatec.www.fragment;

import android.support.v4.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
