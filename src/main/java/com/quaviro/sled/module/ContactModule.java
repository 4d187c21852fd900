/*
 * Wires the contact module into the app. setup registers the contact API and four search adapter
 * factories for the unified search, and a server config change re-runs init on both contact HTTP
 * services.
 */
package com.quaviro.sled.module;

import com.quaviro.contact.search.ContactAccountSearchAdapter;
import com.quaviro.contact.search.ContactGroupSearchAdapter;
import com.quaviro.contact.search.ContactOrganSearchAdapter;
import com.quaviro.contact.search.ContactUserSearchAdapter;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.fragment.ISearchAdapterFactory;
import com.quaviro.sled.fragment.unitysearch.UnitySearchFragment;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.http.ContactServiceUamApi;

public class ContactModule implements IModule{
    @Override
    public void setup() {
        // Makes ModuleApiManager.getContactApi() return this instance; ContactGroupSync uses it to
        // start the group silent service.
        ModuleApiManager.setContactApi(new ContactApi());

        // Each factory returns a new adapter on every call; priorities descend 999, 998, 997 and
        // 995 for the user, group, ContactOrganSearchAdapter and account adapters.
        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                return 999;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new ContactUserSearchAdapter();
            }
        });

        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                return 998;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new ContactGroupSearchAdapter();
            }
        });

        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                return 997;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new ContactOrganSearchAdapter();
            }
        });

        UnitySearchFragment.addSearchAdapterFactory(new ISearchAdapterFactory() {
            @Override
            protected int getPriority() {
                return 995;
            }

            @Override
            public ISearchAdapter createSearchAdapter() {
                return new ContactAccountSearchAdapter();
            }
        });
    }

    @Override
    public void onServerConfigChanged() {
        // Both services are re-initialised each time the server configuration changes.
        ContactService.init();
        ContactServiceUamApi.init();
    }

    @Override
    public void logout() {

    }
}
