/*
 * Shows one project topic: its title, its description and a grid of its members. Members can be
 * added through a contact multi-selector and removed through a delete mode that the grid's delete
 * cell toggles with a two-half 3D flip. The topic model comes in as an intent extra. loadData
 * turns its member id list into DUserModel rows, then appends the sentinel "del"/"add" cells that
 * GridBaseAdapter renders. mStartAnimView is shared by the click handler, the animation runnables
 * and getView, and decides whether delete badges show and whether tapping a member opens its card
 * or removes it. Results from the selector and the description editor arrive in onActivityResult,
 * and back() returns the possibly edited model to the caller.
 */
package com.quaviro.sled.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quaviro.sled.activity.NormalFragmentActivity;
import com.quaviro.sled.blog.BlogHelper;
import com.quaviro.sled.blog.R;
import com.quaviro.sled.model.BlogAccountModel;
import com.quaviro.sled.model.BlogProjectTopicModel;
import com.quaviro.sled.model.DUserModel;
import com.quaviro.sled.module.ModuleApiManager;
import com.quaviro.sled.util.MicroblogPhotoUtil;
import com.quaviro.sled.util.StringUtil;
import com.quaviro.sled.view.RotatedAnimation;

import java.util.ArrayList;
import java.util.List;

public class LocalProjectDetailedFragment extends CMBaseFragment {
    public final static int LOCAL_PRO_ALERT=0x102;
    /**
     * Request code for the member selector; onActivityResult matches it to replace the whole
     * member list.
     */
    public final static int addContact=0x100;
    /**
     * Request code for the description editor, whose result carries the new text under
     * "projectDet".
     */
    public final static int PRI_DET=0x101;

    private boolean isOwner=true;
    private GridView detailedContactsGridView;
    private GridBaseAdapter gridBaseAdapter=null;
    private ImageView imgLinkmanChange=null;//动画控件
    private ImageView closeImageView=null;

    /**
     * Null until the delete cell is first tapped. Afterwards it holds imgLinkmanChange (normal
     * mode) or closeImageView (delete mode), and getView and the member click branch compare
     * against it by reference.
     */
    private ImageView mStartAnimView=null;//记录当前触摸动画控件
    private View mContainer=null;//动画布局容器
    /**
     * Milliseconds per half of the flip, so a full toggle takes about 1000 ms.
     */
    private int mDuration=500;                        //动画持续时长
    private float mCenterX=0.0f;               //横向中心点
    private float mCenterY=0.0f;                        //纵向中心点
    private float mDepthZ=0.0f;                        //围绕Y轴旋转时Z轴的深度
    /**
     * Counts completed first halves; SwapViews uses its parity to pick the face shown next, odd
     * meaning the close icon.
     */
    private int mIndex=0;
    private TextView actProjectDetails;
    private TextView actProjectName;
    private BlogProjectTopicModel blogProjectTopicModel=null;
    /**
     * Grid rows in the same order as the topic's account id list, followed by sentinel rows, so a
     * member's grid position is also its index in getBlogAccount().
     */
    private List<DUserModel> blogAccountDetailed = new ArrayList<DUserModel>();
    /**
     * 0 means the next tap on the delete cell enters delete mode, 1 means it leaves it.
     */
    private int status=0;
    private LinearLayout myProjectDetailed;
    private LinearLayout projectInDynamic;
    private BlogAccountModel accountModel=null;
    private ImageView backView;

    @Override
    protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read before inflating so the model is available when onViewCreated calls loadData.
        blogProjectTopicModel = (BlogProjectTopicModel)getIntent().getSerializableExtra("projectTopicModel");
        return inflater.inflate(R.layout.ui_activity_project_detailed_true, null);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on initViews having already assigned the title and description views, which
        // loadData writes to.
        loadData();


    }

    @Override
    protected void initListeners() {
        super.initListeners();
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
    }

    /**
     * Puts the topic model, including any member or description edits made here, into the result
     * so the caller can pick up the changes.
     */
    private void back(){
        Intent intent = new Intent();
        intent.putExtra("projectTopicModel",blogProjectTopicModel);
        setResult(Activity.RESULT_OK,intent);
        finish();
    }

    private void loadData(){
        // Cached for later own-account checks, such as hiding the user's own delete badge and
        // leaving the user out of the selector list.
        accountModel = ModuleApiManager.getAuthApi().getLoginInfo().getBlogAccountModel();

        if(blogProjectTopicModel!=null){
            actProjectName.setText(blogProjectTopicModel.getTitle());//设置项目名字
            // Blank descriptions are not written, so the layout's default text stays.
            if(!StringUtil.isNullOrWhiteSpace(blogProjectTopicModel.getTopicDescription())) {
                actProjectDetails.setText(blogProjectTopicModel.getTopicDescription());//设置项目详情
            }

            blogAccountDetailed.clear();
            for(int i=0;i<blogProjectTopicModel.getBlogAccount().size();i++){//获取项目成员
                // Each stored account id becomes one row, in order, which keeps grid positions
                // aligned with getBlogAccount() indices.
                DUserModel userModel = DUserModel.getUserById(blogProjectTopicModel.getBlogAccount().get(i));
                blogAccountDetailed.add(userModel);
            }
            administratorControl();
            // initViews creates the adapter; the null check covers a call made before that.
            if(gridBaseAdapter!=null){
                gridBaseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 显示项目成员
     */
    private void administratorControl(){
        // The "del" cell is only added when there is at least one member, while "add" is always
        // added. For example, two members give [m1, m2, del, add], and an empty project gives just
        // [add].
        if(blogAccountDetailed.size()!=0){
            DUserModel userModel = new DUserModel();
            userModel.setUserId("del");
            blogAccountDetailed.add(userModel);
        }
            DUserModel userModel = new DUserModel();
            userModel.setUserId("add");
            blogAccountDetailed.add(userModel);
    }

    @Override
    protected void initViews() {
        super.initViews();
        backView = (ImageView) rootView.findViewById(R.id.back_view);
        detailedContactsGridView=(GridView)findViewById(R.id.detailed_contacts_layout);
        myProjectDetailed=(LinearLayout)rootView.findViewById(R.id.my_project_detailed);
        myProjectDetailed.setOnClickListener(linearLayoutClick);//编辑项目详情

        actProjectDetails=(TextView)rootView.findViewById(R.id.act_project_details);
        actProjectName=(TextView)rootView.findViewById(R.id.act_project_name);
        projectInDynamic=(LinearLayout)rootView.findViewById(R.id.project_in_dynamic);//进入项目动态
        projectInDynamic.setOnClickListener(linearLayoutClick);
        gridBaseAdapter = new GridBaseAdapter();
        detailedContactsGridView.setAdapter(gridBaseAdapter);
        detailedContactsGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        detailedContactsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Sentinel rows are told apart from real members only by their user id strings
                // "del" and "add".
                final DUserModel userModel = blogAccountDetailed.get(position);
                if(userModel.getUserId().equals("del")){
                    /**
                     * 控制删除成员和返回警按钮
                     */
                    imgLinkmanChange=(ImageView)view.findViewById(R.id.img_linkman);
                    //更改删除控件的图标
                    imgLinkmanChange.setImageResource(R.drawable.micro_contact_group_start_remove_user);
                    closeImageView=(ImageView)view.findViewById(R.id.close_image_view);
                    //设置动画控件容器
                    mContainer=(View)view.findViewById(R.id.container);
                    // Flips the mode and picks which face starts the flip. Entering delete mode
                    // rotates the remove icon away, and leaving it rotates the close icon away.
                    if(status==0){
                        status=1;
                        mStartAnimView=imgLinkmanChange;
                    }else{
                        status=0;
                        mStartAnimView=closeImageView;
                    }
                    //控制动画控件
                    for(int c=0;c<parent.getChildCount();c++){
                        // Child views are only the visible cells, so the adapter position is the
                        // first visible position plus the child index.
                        int i=parent.getFirstVisiblePosition()+c;
                        View v=parent.getChildAt(c);
                        if(position==i){
                            //更新动画控件中心点
                            mCenterX=mContainer.getWidth()/2;
                            mCenterY=mContainer.getHeight()/2;
                            // Starts the first half (0 to 90 degrees). DisplayNextView then swaps
                            // faces and runs the second half.
                            applyRotation(mStartAnimView,0,90);
                        }else{
                            ImageView delImage=(ImageView)v.findViewById(R.id.delete_img_view);
                            //动画切换时不做 动画的控件下一个控件也不做
                            if(mStartAnimView==imgLinkmanChange){
                                if(i==parent.getCount()-1||i==parent.getCount()-1) continue;
                                if(accountModel.getAccountId().equals(blogAccountDetailed.get(i).getUserId())){
                                    delImage.setVisibility(View.GONE);
                                }else{
                                    delImage.setVisibility(View.VISIBLE);
                                }
                                continue;
                            }
                            //若单击了add,del，点击所有的其他控制的删除按钮都不显示
                            delImage.setVisibility(View.GONE);
                        }

                    }
                    /**
                     * 增加成员
                     */
                }else if(userModel.getUserId().equals("add")){
                    // Collects the members other than the current user, and separately a list
                    // holding only the current account id, for the selector. Its result returns to
                    // onActivityResult under addContact.
                    ArrayList<String> projectAccount=new ArrayList<String>();
                    ArrayList<String> userDel = new ArrayList<String>();
                    userDel.add(accountModel.getAccountId());
                    for(int i=0;i<blogProjectTopicModel.getBlogAccount().size();i++){
                        if(accountModel.getAccountId().equals(blogProjectTopicModel.getBlogAccount().get(i))){
                            continue;
                        }
                        projectAccount.add(blogProjectTopicModel.getBlogAccount().get(i));
                    }
                    ModuleApiManager.getContactApi().startContact2MulitSelectorActivity(getActivity(),
                            addContact, getString2(R.string.add_members), 65535,
                            null,projectAccount,null,null,null,userDel,null,null,
                            null);

                }else{
                    /**
                     * 查看名片和删除项目动画后的成员名片详情
                     */
                    if(mStartAnimView==null){
                        // No delete-mode toggle has happened yet, so a member tap just opens that
                        // member's card.
                        ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(LocalProjectDetailedFragment.this.getActivity(), blogAccountDetailed.get(position).getName(), blogAccountDetailed.get(position).getUserId(), 3);
                    }else{
                        // Indexes the topic's id list with the grid position, which is valid
                        // because member rows come first in the same order. Tapping your own cell
                        // does nothing once the toggle has been used.
                        if(accountModel.getAccountId().equals(blogProjectTopicModel.getBlogAccount().get(position))){
                            return;
                        }

                        // imgLinkmanChange as the current face means normal mode, so the tap opens
                        // the card instead of deleting.
                        if(mStartAnimView==imgLinkmanChange){

                            ModuleApiManager.getMicroblogApi().goMicroblogCardActivity(LocalProjectDetailedFragment.this.getActivity(), blogAccountDetailed.get(position).getName(), blogAccountDetailed.get(position).getUserId(), 3);
                        }else{
                            //判断删除后成员个数为0
                            if(blogAccountDetailed.size()==1){
                                Toast.makeText(getActivity(),R.string.only_one_members_cannot_deleted,Toast.LENGTH_SHORT).show();
                            }else{
                                // Keeps status at 1 so the next tap on the delete cell leaves
                                // delete mode. After the rebuild, getView still draws the close
                                // icon and badges because mStartAnimView is unchanged.
                                status=1;
                                delProjectMember(position);
                            }

                        }
                    }
                }
            }
        });
    }

    /**
     * 跳转到查看项目详情
     */
    private LinearLayout.OnClickListener linearLayoutClick=new LinearLayout.OnClickListener(){
        @Override
        public void onClick(View v) {
            if(v.getId()==R.id.my_project_detailed){
                // Sends the currently displayed title and description, not the model's fields, so
                // edits already applied on this screen are what the editor starts from.
                Intent intent= NormalFragmentActivity.makeIntent(LocalProjectDetailedFragment.this.getActivity(), ProjectDescribeAltersFragment.class);
                intent.putExtra("projectDet",actProjectDetails.getText().toString());
                intent.putExtra("topicId","null");
                intent.putExtra("projectName",actProjectName.getText().toString());
                startActivityForResult(intent,PRI_DET);
            }else if(v.getId()==R.id.project_in_dynamic){
                if(accountModel!=null) {
                    // Only opens the project feed when login info supplied an account model.
                    BlogHelper.startTweetProjectActivity(getActivity(), blogProjectTopicModel,accountModel);
                }
            }
        }
    };

    /**
     * 删除项目成员
     * @param position
     */
    private void delProjectMember(int position){
        // Removes from the model's own id list, so the change reaches the caller through back().
        // The grid rows are then rebuilt from that list, sentinels included.
        blogProjectTopicModel.getBlogAccount().remove(position);
        blogAccountDetailed.clear();;
        for(int i=0;i<blogProjectTopicModel.getBlogAccount().size();i++){//获取项目成员
           DUserModel userModel = DUserModel.getUserById(blogProjectTopicModel.getBlogAccount().get(i));
            blogAccountDetailed.add(userModel);
        }
        administratorControl();
        // Setting the adapter again makes the grid discard and re-create its cells, so every cell
        // is redrawn from the current mode.
        detailedContactsGridView.setAdapter(gridBaseAdapter);
        gridBaseAdapter.notifyDataSetChanged();
    }

    /**
     * 处理添加成员和修改项目详情的返回结果
     */

    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            //添加成员
            if (requestCode == addContact) {
                ArrayList<String> blogAccountList =null;
                // A missing result is treated as an empty selection, which leaves only the "add"
                // cell after the rebuild.
                if(data==null){
                    blogAccountList=new ArrayList<String>();
                }else {
                    blogAccountList = (ArrayList<String>) data.getSerializableExtra("user");
                }
                //更新数据
                blogProjectTopicModel.getBlogAccount().clear();
                blogProjectTopicModel.setBlogAccount(blogAccountList);
                blogAccountDetailed.clear();
                for(int i=0;i<blogProjectTopicModel.getBlogAccount().size();i++){
                    DUserModel userModel = DUserModel.getUserById(blogProjectTopicModel.getBlogAccount().get(i));
                    blogAccountDetailed.add(userModel);
                }
                administratorControl();
                detailedContactsGridView.setAdapter(gridBaseAdapter);
                gridBaseAdapter.notifyDataSetChanged();
            }else if(requestCode==PRI_DET){
                // The edited text updates both the label and the model, so back() returns it.
                String det=data.getStringExtra("projectDet");
                actProjectDetails.setText(det);
                blogProjectTopicModel.setTopicDescription(det);
            }
        }
    }

    private final class DisplayNextView implements Animation.AnimationListener {

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) {
                // Posting to the container runs the face swap and second half after this callback
                // returns rather than inside it.
                mContainer.post(new SwapViews());
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    private final class SwapViews implements Runnable {
        public void run() {
            //删除动画控件隐藏
            imgLinkmanChange.setVisibility(View.GONE);
            closeImageView.setVisibility(View.GONE);
            mIndex++;
            //根据index判断将要显示哪个图层
            if (mIndex%2==0) {
                mStartAnimView=imgLinkmanChange;
            } else {
                mStartAnimView=closeImageView;
            }
            //显示当前图层
            mStartAnimView.setVisibility(View.VISIBLE);
            mStartAnimView.requestFocus();
            //开始下半动画
            RotatedAnimation rotation = new RotatedAnimation(-90,0,mCenterX,mCenterY,mDepthZ,false);
            rotation.setDuration(mDuration);
            // Fill-after keeps the final 0-degree pose instead of snapping back once the animation
            // ends.
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());
            mStartAnimView.startAnimation(rotation);
        }
    }

    /**
     *  生成被触摸的动画控件 3D效果
     * @param fromDegree 起始角度
     * @param toDegree 终点角度
     */
    private void applyRotation(View animView,float fromDegree, float toDegree) {
        // The pivot comes from mCenterX/mCenterY, which the click handler sets from the tapped
        // container just before calling this.
        RotatedAnimation rotation = new RotatedAnimation(fromDegree, toDegree,mCenterX,mCenterY,mDepthZ,true);
        rotation.setDuration(mDuration);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        // The listener chains the second half, so both halves together take twice mDuration.
        rotation.setAnimationListener(new DisplayNextView());
        animView.startAnimation(rotation);
    }
    /**
     * Caches one cell's child views in its tag so recycled cells skip repeated findViewById calls.
     */
    private class ViewHolder{
        ImageView imgLinkman;
        TextView cyName;
        ImageView delImage;
        ImageView closeImageView;
    }
    //构造GridView下的ITEM图片
    private class GridBaseAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return blogAccountDetailed.size();
        }
        @Override
        public Object getItem(int position) {
            // Returns the position rather than a model; callers read blogAccountDetailed directly.
            return position;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if(convertView==null) {
                viewHolder = new ViewHolder();
                convertView=LayoutInflater.from(getActivity()).inflate(R.layout.pro_detailed_linkman_item,parent, false);
                viewHolder.imgLinkman = (ImageView) convertView.findViewById(R.id.img_linkman);
                viewHolder.delImage = (ImageView) convertView.findViewById(R.id.delete_img_view);
                viewHolder.closeImageView = (ImageView) convertView.findViewById(R.id.close_image_view);
                viewHolder.cyName = (TextView) convertView.findViewById(R.id.cy_name);
                convertView.setTag(viewHolder);
            }else {
                viewHolder=(ViewHolder)convertView.getTag();
            }
            DUserModel userModel = blogAccountDetailed.get(position);
            // The add cell shows only its icon, with no name and no badge.
            if(userModel.getUserId().equals("add")){
                viewHolder.cyName.setVisibility(View.GONE);
                viewHolder.delImage.setVisibility(View.GONE);
                viewHolder.imgLinkman.setImageResource(R.drawable.micro_contact_group_add_user);
            }else if(userModel.getUserId().equals("del")){
                viewHolder.cyName.setVisibility(View.GONE);
                // The delete cell shows the remove icon until the first toggle. After that,
                // whichever face mStartAnimView names is shown, so redraws after a deletion keep
                // the close icon visible in delete mode.
                if(mStartAnimView==null){
                    //将删除成员照片和动画控件照片的小区别统一修改
                    viewHolder.imgLinkman.setImageResource(R.drawable.micro_contact_group_start_remove_user);
                    viewHolder.imgLinkman.setVisibility(View.VISIBLE);
                }else{
                    if(mStartAnimView==imgLinkmanChange){
                        viewHolder.imgLinkman.setVisibility(View.VISIBLE);
                        viewHolder.imgLinkman.setImageResource(R.drawable.micro_contact_group_start_remove_user);
                        viewHolder.closeImageView.setVisibility(View.GONE);
                    }else{
                        viewHolder.imgLinkman.setVisibility(View.GONE);
                        viewHolder.closeImageView.setVisibility(View.VISIBLE);

                    }
                }
                viewHolder.delImage.setVisibility(View.GONE);
            }else{

                // Real members always show photo and name. The badge only appears in delete mode
                // (close icon as current face), and never on the current user's own cell.
                MicroblogPhotoUtil.setMicroblogUserPhoto(userModel,viewHolder.imgLinkman);
                viewHolder.cyName.setVisibility(View.VISIBLE);
                viewHolder.cyName.setText(userModel.getName());
                if(mStartAnimView==null){
                    viewHolder.delImage.setVisibility(View.GONE);
                }else{
                    if(mStartAnimView==imgLinkmanChange){
                        viewHolder.delImage.setVisibility(View.GONE);
                    }else{
                        if(accountModel.getAccountId().equals(userModel.getUserId())){
                            viewHolder.delImage.setVisibility(View.GONE);
                        }else{
                            viewHolder.delImage.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
            return convertView;
        }

    }
    @Override
    public boolean onBackPressedIntercept() {
        back();
        return super.onBackPressedIntercept();
    }
}
