/*
 * Empty subclass of BaseFragment that adds no members of its own.
 */
package com.lanvato.underwear.ui.app.base;

public class BoogieFragment extends BaseFragment {

}
