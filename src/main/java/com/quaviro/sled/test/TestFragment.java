/*
 * A screen with back, previous and next buttons and a label showing the current page number,
 * starting at page 0. Previous and next change pageNum by one and pass the result to changePage,
 * which shows it unless it is negative.
 */
package com.quaviro.sled.test;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quaviro.sled.R;
import com.quaviro.sled.fragment.CMBaseFragment;

public class TestFragment extends CMBaseFragment{

   private String orgId = "02af68fb-dc53-4411-b6c8-d6480cce2234";
   private int pageNum = 0;
   private int pageSize = 20;
   
   @Override
   protected View onCreateView2(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflated without a parent, so the layout root's layout parameters are not applied from a
      // container.
      return inflater.inflate(R.layout.fragment_test, null);
   }
   
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // indexView must already be found at this point, since changePage writes to it.
      changePage(0);
   }
   
   private View backView, nextView, preView;
   private TextView indexView, contentView;
   
   @Override
   protected void initViews() {
      super.initViews();
      backView = findViewById(R.id.back_view);
      preView = findViewById(R.id.pre_view);
      nextView = findViewById(R.id.next_view);
      indexView = (TextView)findViewById(R.id.index);
      contentView = (TextView)findViewById(R.id.text);
   }
   
   @Override
   protected void initListeners() {
      super.initListeners();
      backView.setOnClickListener(new View.OnClickListener(){

         @Override
         public void onClick(View v) {
            onBackPressed();
         }
         
      });
      
      preView.setOnClickListener(new View.OnClickListener(){

         @Override
         public void onClick(View v) {
            // The pre-decrement passes the new value: page 3 becomes 2 before changePage shows it.
            changePage(--pageNum);
         }
         
      });
      
      nextView.setOnClickListener(new View.OnClickListener(){

         @Override
         public void onClick(View v) {
            changePage(++pageNum);
         }
         
      });
   }
   
   private void changePage(int pageNum){
      // Negative page numbers are ignored, and the label keeps its last value.
      if(pageNum<0)
         return;
      indexView.setText(pageNum+"");
      
   }
}
