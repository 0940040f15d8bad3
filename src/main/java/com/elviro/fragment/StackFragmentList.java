/*
 * Keeps a last-in, first-out stack of fragments in an ArrayList, with the top at the end of the
 * list.
 */
package com.elviro.fragment;

import android.app.Fragment;

import java.util.ArrayList;

public class StackFragmentList {
	private ArrayList<Fragment> fragments;

	public StackFragmentList() {
		fragments = new ArrayList<Fragment>();
	}

	public boolean isEmpty() {
		return fragments.size() == 0;
	}

	public Fragment getHead() {
		if (!isEmpty())
			return fragments.get(fragments.size() - 1);
		else
			return null;
	}

	/**
	 * Returns the new top rather than the removed fragment. For example, pushing A then B and
	 * calling pop gives back A. It returns null when the stack was already empty, becomes empty,
	 * or the removed entry was null.
	 */
	public Fragment pop() {
		if (!isEmpty()) {
			Fragment fragment = fragments.remove(fragments.size() - 1);
			fragments.trimToSize(); // Helps to save memory
			if (fragment != null)
				return getHead();
		}
		return null;
	}

	public void push(Fragment fragment) {
		fragments.add(fragment);
	}

}
