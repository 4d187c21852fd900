/*
 * Builds the contacts section of a combined search. getData queries local users (friends or the
 * same company, limited to top, enabled only unless config shows disabled users) and shapes them
 * as a title, the users and the moreData marker. getObservable emits that list after an
 * exact-match pass with UserSearchMatchControlUtil. When the local list is empty, it instead posts
 * message 1 to the host handler after 1100 ms, sleeps 1200 ms, searches the server, and emits the
 * shaped server result. getDataAtLast adds an online-search row when the last local query found
 * nobody. userList is written by getData and read by getDataAtLast, so getData must run first. The
 * more and online rows open ContactUserSearchFragment with the keyword; user rows open a chat or a
 * user card.
 */
package com.quaviro.contact.search;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quaviro.contact.view.viewholder.DUserViewHolder;
import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.atcompile.ATCompileUtil;
import com.quaviro.sled.contact.R;
import com.quaviro.sled.fragment.ISearchAdapter;
import com.quaviro.sled.http.ContactService;
import com.quaviro.sled.httpclient.DataResult;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.model.DUserModel_Table;
import com.quaviro.sled.model.SystemConfigModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.utils.LogPrint;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.utils.UserSearchMatchControlUtil;
import com.raizlabs.android.dbflow.sql.language.Where;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactUserSearchAdapter implements ISearchAdapter {
    private static final String TAG = "ContactUserSearchAdapter";

    /**
     * Result of the last local query, written by getData and read by getDataAtLast.
     */
    protected List<DUserModel> userList;
    /**
     * Identity sentinels for the "more" row and the trailing online-search row; neither carries
     * data.
     */
    protected Object moreData = new Object();
    protected Object onlineData = new Object();
    /**
     * Local query limit and the number of rows shown from a server search.
     */
    protected int top = 5;
    protected Disposable mSubscription;

    @Override
    public String getTitle() {
        return UITools.getLocaleTextResource(R.string.contact);
    }

    protected String searchValue;
    @Override
    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    @Override
    public List<Object> getData() {
        Where<DUserModel> query = DUserModel.getFriendOrSelfCompanyQuery(searchValue).limit(top);
        // Disabled users are filtered out unless the system config allows showing them.
        if(!SystemConfigModel.isShowDisableUser()) {
            query.and(DUserModel_Table.isEnable.eq(true));
        }
        userList = query.queryList();
        // a single hit that is the logged-in user is not shown
        if(userList!=null && userList.size()==1) {
            DUserModel userModel = userList.get(0);
            if(ModuleApiManager.getAuthApi().getLoginInfo().getUserId().equals(userModel.getUserId())) {
                userList.remove(userModel);
            }
        }
        return handleData(userList);
    }

    /**
     * Server results are requested as top + 1 rows. Example with top 5: 6 results go through
     * handleData and become title, 5 users and the more marker; 3 results become title and 3 users
     * with no marker.
     */
    private List<Object> handleNetData(List<DUserModel> userList) {
        if (userList == null || userList.isEmpty()) {
            return new ArrayList<>();
        }

        if (userList.size() > top) {
            return handleData(userList);
        }

        List<Object> resultData = new ArrayList<Object>();
        resultData.add(getTitle());
        resultData.addAll(userList);

        return resultData;
    }

    /**
     * Unlike the server path, a more marker is added whenever at least one user remains. For
     * example, 2 local hits become title, 2 users and more.
     */
    private List<Object> handleData(List<DUserModel> userList) {
        List<Object> resultData = new ArrayList<Object>();
        if (userList != null && !userList.isEmpty()) {
            resultData.add(getTitle());
        }

        int size = userList.size();
        if (size > top) {
            userList = userList.subList(0, top) ;
        }

        resultData.addAll(userList);

        if(userList.size() > 0) {
            resultData.add(moreData);
        }
        return resultData;
    }


    @Override
    public Observable<Object> getObservable(final Activity activity, final Handler handler) {
        return Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(final ObservableEmitter<Object> emitter) throws Exception {
                List<Object> dataInDb = getData();
                // A non-empty local list is passed through exactMatchObj with the keyword, and no
                // server call is made.
                if (dataInDb != null && dataInDb.size() > 0) {
                    UserSearchMatchControlUtil<Object> tUserSearchMatchControlUtil = new UserSearchMatchControlUtil<>();
                    emitter.onNext(tUserSearchMatchControlUtil.exactMatchObj(dataInDb, searchValue));
                } else {
                    // nothing found locally: fall back to a delayed server search
                    if (mSubscription != null && !mSubscription.isDisposed()) {
                        mSubscription.dispose();
                    }
                    if (handler != null) {
                        // The host handler receives what=1 after 1100 ms, 100 ms before the 1200
                        // ms sleep below ends and the server call begins.
                        handler.sendEmptyMessageDelayed(1, 1100L);
                    }
                    // No scheduler is set here, so the sleep and the server call run on the thread
                    // executing this subscribe, the io thread from getObservable's subscribeOn.
                    Observable.defer(new Callable<ObservableSource<DataResult<List<DUserModel>>>>() {
                        @Override
                        public ObservableSource<DataResult<List<DUserModel>>> call() throws Exception {
                            try {
                                Thread.sleep(1200L);
                            } catch (Exception e) {

                            }
                            // Asks for top + 1 users so that handleNetData can see whether more
                            // than top exist.
                            return ContactService.Instance.searchUsers(searchValue, 1, top + 1, 1);
                        }

                    }).subscribe(new Observer<DataResult<List<DUserModel>>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mSubscription = d;
                        }

                        @Override
                        public void onNext(DataResult<List<DUserModel>> listDataResult) {
                            LogPrint.debug(TAG, "onNext");

                            // A null result, a failed result or an error each emit an empty list,
                            // so the outer subscriber still receives an item.
                            if (listDataResult == null) {
                                emitter.onNext(new ArrayList<Object>());
                                return;
                            }

                            if (listDataResult.isS()) {
                                UserSearchMatchControlUtil<DUserModel> tUserSearchMatchControlUtil = new UserSearchMatchControlUtil<>();
                                List<DUserModel> userModels = tUserSearchMatchControlUtil.exactMatchObj(listDataResult.getR(), searchValue);
                                emitter.onNext(handleNetData(userModels));
                            } else {
                                emitter.onNext(new ArrayList<Object>());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogPrint.debug(TAG, "onError");
                            emitter.onNext(new ArrayList<Object>());
                        }

                        @Override
                        public void onComplete() {
                            LogPrint.debug(TAG, "onCompleted");
                        }
                    });
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    View.OnClickListener searchOnlineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = NormalFragmentActivity.makeIntent(v.getContext(), ContactUserSearchFragment.class);
            intent.putExtra("searchValue", searchValue);
            v.getContext().startActivity(intent);
        }
    };

    @Override
    public List<Object> getDataAtLast() {
        List<Object> data = new ArrayList<>();
        // An empty local result, including the self-only case cleared in getData, adds the
        // online-search row.
        if(userList.size()==0) {
            data.add(onlineData);
        }
        return data;
    }

    @Override
    public int getItemViewType(Object data) {
        // Type 0 is the more row, 1 is the online row, and 2 is any user entry.
        if(data == moreData)
            return 0;
        else if(data == onlineData)
            return 1;
        return 2;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        if(viewType == 0) {
            View moreLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.unity_search_category_more, null);
            viewHolder = new RecyclerView.ViewHolder(moreLayout) {
            };
        } else if(viewType == 1) {
            // This row's text_view is filled with the current keyword in onBindViewHolder.
            View onlineLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contact_user_search_adpter_last_item, null);
            viewHolder = new RecyclerView.ViewHolder(onlineLayout) {
            };
        } else {
            final DUserViewHolder userViewHolder = new DUserViewHolder(viewGroup.getContext());
            viewHolder = userViewHolder;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, Object data) {
        if(data == moreData) {
            TextView textView = viewHolder.itemView.findViewById(R.id.text_view);
            textView.setText(UITools.getLocaleTextResource(R.string.click_to_show_more));
            // The more row and the online row share one listener that opens the full user search
            // with the current keyword.
            viewHolder.itemView.setOnClickListener(searchOnlineListener);
        } else if(data == onlineData) {
            TextView textView = viewHolder.itemView.findViewById(R.id.text_view);
            textView.setText(searchValue);
            viewHolder.itemView.setOnClickListener(searchOnlineListener);
        } else {
            final DUserViewHolder userViewHolder = (DUserViewHolder) viewHolder;
            userViewHolder.setModel((DUserModel) data);
            userViewHolder.setOpenUserCardVisibility(View.VISIBLE);
            userViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's context is cast to Activity, so holders must be created from an
                    // Activity-backed context.
                    Activity activity = (Activity) userViewHolder.itemView.getContext();
                    DUserModel userModel = userViewHolder.getModel();
                    // A chat opens only when the messaging API allows chatting with this user and
                    // MESSAGE_CENTER_ENABLED is set; otherwise the contact card opens with
                    // "enable_black_list_in_friend" set to true.
                    if(ModuleApiManager.getMsgCenterApi().isCanUserChat(userModel, new OObject<>()) && ATCompileUtil.MESSAGE_CENTER_ENABLED) {
                        ModuleApiManager.getMsgCenterApi().goToActivityChat(activity, userModel.getECode(), userModel.getUserId(), userModel.getName(), 1);
                    } else {
                        Intent intent = ModuleApiManager.getContactApi().getContactUserCardIntent(v.getContext(), userModel.getUserId(), true);
                        intent.putExtra("enable_black_list_in_friend", true);
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }
}
