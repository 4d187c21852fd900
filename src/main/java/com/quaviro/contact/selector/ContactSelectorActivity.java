/*
 * Hosts a ContactSelectorFragment and serves IContactSelectorPlugin by passing reads, additions
 * and removals of the selected list on to that fragment. initFragment must have run before any of
 * these calls, since they use the fragment reference it stores.
 */
package com.quaviro.contact.selector;

import bingo.link.plugins.IContactSelectorPlugin;

import com.quaviro.sled.activity.ResizeNormalFragmentActivity;

import java.util.List;

public class ContactSelectorActivity extends ResizeNormalFragmentActivity implements IContactSelectorPlugin {
    protected ContactSelectorFragment contactSelectorFragment;

    @Override
    protected void initFragment() {
        initWithFragmentClass(ContactSelectorFragment.class);
        // Keeps a typed reference to the base class's fragment field, read right after
        // initWithFragmentClass.
        contactSelectorFragment = (ContactSelectorFragment) fragment;
    }

    @Override
    public List<SelectorModel> getSelectedList() {
        return contactSelectorFragment.getSelectedList();
    }

    @Override
    public void addSelected(SelectorModel selectorModel) {
        contactSelectorFragment.addSelected(selectorModel);
    }

    @Override
    public void removeSelected(SelectorModel selectorModel) {
        contactSelectorFragment.removeSelected(selectorModel);
    }

}
