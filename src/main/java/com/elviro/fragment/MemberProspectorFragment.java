/*
 * Inflates the prospector layout on the first onCreateView and caches it, so later calls detach
 * the same view from its old parent and return it without inflating again.
 */
package com.elviro.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elviro.R;

public class MemberProspectorFragment extends Fragment {
    private View prospectorView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be detached because a View can have only one parent at a time.
        if (prospectorView != null) {
        	ViewGroup parent = (ViewGroup) prospectorView.getParent();
            if (parent != null) {
                parent.removeView(prospectorView);
            }
            else {
                container.removeView(prospectorView);
            }
            return prospectorView;
        }
        prospectorView = inflater.inflate(R.layout.fragment_member_prospector, container, false);
        return prospectorView;
    }
}
