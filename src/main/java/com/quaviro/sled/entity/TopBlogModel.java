/*
 * Groups lists of BlogModelV1 under an integer level. The static getLevel picks one level's list
 * out of a DataResult2 response and marks each blog in it as top with that level.
 */
package com.quaviro.sled.entity;

import com.quaviro.sled.httpclient.DataResult2;
import com.quaviro.sled.model.BlogModelV1;

import java.util.List;

public class TopBlogModel {
	private int level;
	private List<BlogModelV1> blogList;
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public List<BlogModelV1> getBlogList() {
		return blogList;
	}
	public void setBlogList(List<BlogModelV1> blogList) {
		this.blogList = blogList;
	}
	
	/**
	 * Returns null when the result is null, is unsuccessful, has no data, or has no entry with the
	 * level. The first matching entry wins, so a later duplicate level is ignored.
	 */
	public static List<BlogModelV1> getLevel(int level, DataResult2<List<TopBlogModel>> topBlogResult){
		if(topBlogResult == null || !topBlogResult.isSuccess()){
			return null;
		}
		List<TopBlogModel> topBlogModels = topBlogResult.getData();
		if (topBlogModels == null){
			return null;
		}
		List<BlogModelV1> blogModels = null;
		for(TopBlogModel model : topBlogModels){
			if(model.getLevel() == level){
				blogModels = model.getBlogList();
				break;
			}
		}
		// Blogs are changed in place, so the returned list is the same object the matching entry
		// holds, now flagged.
		if(blogModels != null && !blogModels.isEmpty()){
			for (BlogModelV1 blogModelV1 : blogModels) {
				blogModelV1.setTop(true);
				blogModelV1.setLevel(level);
			}
		}
		return blogModels;
	}
}
