/*
 * Shows the trash for a directory, paged through DiskSdkClient.getListTrash, and lets the user
 * restore or delete single entries or empty the whole trash. The directory and class id come from
 * the launching intent and must be read before initListView, because the first fetch starts inside
 * it. Each row's option bar offers restore and delete; both go through Disk2Util and, in its
 * callback, animate the row out and drop the model from the list's data. The clear button stays
 * hidden until a loaded page reports admin rights, and it is hidden again once the list empties.
 */
package com.quaviro.sled.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.quaviro.sled.disk.Disk2Util;
import com.quaviro.sled.disk2.R;
import com.quaviro.sled.model.DiskModel;
import com.quaviro.sled.sdk.DiskSdkClient;
import com.quaviro.sled.util.Method;
import com.quaviro.sled.util.OObject;
import com.quaviro.sled.util.UITools;
import com.quaviro.sled.view.CommonDialog2;
import com.quaviro.sled.view.Disk2TrashItemView;
import com.quaviro.sled.view.PageRefreshListView;
import com.quaviro.sled.view.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class Disk2TrashListFragment extends CMBaseFragment {
    /**
     * Intent extra key for the class id that is forwarded to getListTrash along with the
     * directory.
     */
    public static final String INTENT_CLASS_ID_FLAG         = "intent_class_id_flag";

    protected ViewGroup listLayout;
    protected PageRefreshListView listView;
    protected View clearView;
    protected View backView;
    protected String currentDirectory;
    protected String mClassId;
    /**
     * Offset for the next trash page; loadData resets it to 0 and each page's size advances it.
     */
    protected int rowIndex = 1;
    /**
     * Admin flag taken from the first page and copied onto every later row, so all rows and the
     * clear button agree.
     */
    protected boolean isAdmin;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.disk2_trash_list_fragment, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Intent intent = getIntent();
        currentDirectory = intent.getStringExtra("directory");
        mClassId = intent.getStringExtra(INTENT_CLASS_ID_FLAG);
        // initListView adds the list into listLayout, so it relies on listLayout already having
        // been found by initViews.
        initListView();
    }

    @Override
    protected void initViews() {
        super.initViews();

        backView = findViewById(R.id.back_view);
        clearView = findViewById(R.id.clear_view);
        listLayout = (ViewGroup) findViewById(R.id.list_layout);

        // Hidden until loadDataAfter sees an admin page. INVISIBLE keeps its space in the layout,
        // unlike the GONE used for non-admin pages.
        clearView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity())
                    .setPositiveButton(getString2(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Empties the trash of currentDirectory. The callback clears the shown
                            // rows, hides the button and restarts paging from the first page.
                            Disk2Util.clearTrash(getActivity(), currentDirectory, new Method.Action() {
                                @Override
                                public void invoke() {
                                    listView.getDataList().clear();
                                    listView.getAdapter().notifyDataSetChanged();
                                    clearView.setVisibility(View.INVISIBLE);
                                    // reset runs before loadData, which then sets rowIndex back to
                                    // 0 for a fresh first page.
                                    listView.reset();
                                    listView.loadData();
                                }
                            });
                            // The dialog closes right away; the callback refreshes the list later.
                            dialog.dismiss();
                        }
                    }).setNegativeButton(getString2(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle(getString2(R.string.reminder))
                    .setMessage(getString2(R.string.ensure_clear_trash))
                    .create().show();
            }
        });
    }

    protected void initListView() {
        listView = new PageRefreshListView(getActivity()) {

            @Override
            public void loadData() {
                // Set before super.loadData(), so each reload requests from row 0.
                rowIndex = 0;
                super.loadData();
            }

            @Override
            protected List<Object> loadDataing(OObject<Object> extraObject) throws Exception {
                List<Object> data = new ArrayList<>();

                data.addAll(DiskSdkClient.getInstance().getListTrash(currentDirectory, mClassId,
                        rowIndex, pageSize));

                return data;

            }

            @Override
            protected void loadDataAfter(List<Object> data, Exception e,
                                         OObject<Object> extraObject) {
                super.loadDataAfter(data, e, extraObject);
                if (data != null && data.size() > 0) {
                    // rowIndex is still 0 only for the first page after a reload, so the admin
                    // flag is read once per reload from that page's first row.
                    if (rowIndex == 0) {
                        DiskModel diskModel = (DiskModel) data.get(0);
                        isAdmin = diskModel.isAdmin();// 此返回值作为是否清空按钮
                    }
                    // Example: a first page of 15 rows whose first row is admin marks all 15,
                    // shows the clear view and moves rowIndex to 15. A next page of 7 is stamped
                    // the same way and moves it to 22.
                    for (Object object : data) {
                        DiskModel diskModel = (DiskModel) object;
                        diskModel.setAdmin(isAdmin);
                    }
                    DiskModel diskModel = (DiskModel) data.get(0);
                    // Non-admin pages hide the button with GONE. An empty or failed page leaves
                    // both the button and rowIndex untouched.
                    clearView.setVisibility(diskModel.isAdmin() ? View.VISIBLE : View.GONE);
                    rowIndex += data.size();
                }
            }
        };
        listView.setAdapter(listView.new BaseAdapter() {

            @Override
            public View getView2(int position, View convertView, ViewGroup parent) {
                View view = super.getView2(position, convertView, parent);
                if (view != null) {
                    return view;
                }

                DiskModel model = null;

                if (convertView == null) {
                    // Every item view is this subclass, so opening one row's option bar closes any
                    // other visible bar in the list, keeping at most one open.
                    convertView = new Disk2TrashItemView(getActivity()) {
                        @Override
                        public void showOptionBarLayout() {
                            List<Disk2TrashItemView> views = ViewUtil.findViewsByType(listView, Disk2TrashItemView.class);
                            for(Disk2TrashItemView tmpView : views) {
                                if(tmpView == this) {
                                    continue;
                                }
                                if(tmpView.optionBarLayout.getVisibility() == View.VISIBLE) {
                                    tmpView.hideOptionBarLayout();
                                }
                            }
                            super.showOptionBarLayout();
                        }
                    };
                }

                final Disk2TrashItemView itemView = (Disk2TrashItemView) convertView;

                model = (DiskModel) getItem(position);

                itemView.setModel(model);

                final DiskModel finalModel = model;
                // Listeners are reattached on every bind, so a recycled row acts on the model it
                // now shows.
                itemView.restoreOptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        restoreTrash(itemView, finalModel);
                    }
                });
                itemView.deleteOptionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showDeleteTrashDialog(itemView, finalModel);
                    }
                });

                return convertView;
            }
        });
        // Set before loadData so the first request already asks for 15 rows.
        listView.setPageSize(15);
        listView.loadData();
        listLayout.addView(listView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Restores one entry. Once Disk2Util calls back, the row is animated away, its option bar
     * hidden so a recycled view does not reopen it, and the model removed from the list's data.
     */
    protected void restoreTrash(final Disk2TrashItemView itemView, final DiskModel model) {
        Disk2Util.restoreTrash(getActivity(), new DiskModel[] { model }, new Method.Action() {
            @Override
            public void invoke() {
                ViewUtil.deleteRow(itemView, new Method.Action() {
                    @Override
                    public void invoke() {
                        itemView.optionBarLayout.setVisibility(View.GONE);
                        listView.getDataList().remove(model);
                        listView.getAdapter().notifyDataSetChanged();
                        // Removing the last row hides the clear button, since there is nothing
                        // left to empty.
                        if (listView.getDataList().size() == 0) {
                            clearView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }

    protected void showDeleteTrashDialog(final Disk2TrashItemView itemView, final DiskModel model) {
        new CommonDialog2.Builder(getActivity()).setTitle(UITools.getLocaleTextResource(R.string.reminder))
                .setMessage(UITools.getLocaleTextResource(R.string.sure_to_delete_the_dynamic))
                .setOnClickListener(new CommonDialog2.OnButtonItemClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, View view, int which) {
                        // Only the positive button deletes; the other buttons do nothing here.
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            deleteTrash(itemView, model);
                            return;
                        }
                    }
                }).create().show();
    }

    /**
     * Same removal steps as restoreTrash, but the entry goes through Disk2Util.deleteTrash instead
     * of restoreTrash.
     */
    protected void deleteTrash(final Disk2TrashItemView itemView, final DiskModel model) {
        Disk2Util.deleteTrash(getActivity(), new DiskModel[] { model }, new Method.Action() {
            @Override
            public void invoke() {
                ViewUtil.deleteRow(itemView, new Method.Action() {
                    @Override
                    public void invoke() {
                        itemView.optionBarLayout.setVisibility(View.GONE);
                        listView.getDataList().remove(model);
                        listView.getAdapter().notifyDataSetChanged();
                        if (listView.getDataList().size() == 0) {
                            clearView.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        });
    }
}
