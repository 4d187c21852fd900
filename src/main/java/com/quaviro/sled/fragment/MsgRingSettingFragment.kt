/*
 * Shows the device's notification ringtones as a list, marks the saved one, and saves and plays
 * whichever row is tapped. onViewCreated installs the adapter first, then loadData builds the rows
 * on a computation thread and hands them to dataList on the main thread. getRingtoneList drops
 * repeated titles and records the entry matching the saved Uri in selected. The bind step and the
 * click handler also read or write selected, and they read dataList, whose rows are either the
 * spaceHolder marker or a Uri/Ringtone pair.
 */
package com.quaviro.sled.fragment

import android.media.Ringtone
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.quaviro.sled.settings.R
import com.quaviro.sled.util.RingSettingManager
import com.quaviro.sled.util.UnitConverter
import com.quaviro.sled.view.LeftPaddingDividerItemDecoration
import com.quaviro.sled.view.MsgRingSettingItemViewHolder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.apache.commons.lang.ObjectUtils

class MsgRingSettingFragment : CMBaseFragment() {

    /**
     * Stays null when no listed Uri matches the saved setting. ObjectUtils.equals(null, null) is
     * true, so the leading Pair(null, null) row is then the one drawn as selected.
     */
    var selected: Ringtone? = null

    // Marker for the spacer rows at the top and bottom of the list
    var spaceHolder: Any = Any()

    /**
     * Empty until loadData delivers, so the adapter reports zero rows before then.
     */
    var dataList: List<Any> = ArrayList()

    override fun onCreateView2(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.msg_ring_setting_fragment, null)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setAdapter()
        loadData()
    }

    override fun initListeners() {
        super.initListeners()
        findViewById<View>(R.id.back_view).setOnClickListener { finish() }
    }

    /**
     * Stops any ring started by a tap in the list.
     */
    override fun onPause() {
        super.onPause()
        RingSettingManager.stopRing()
    }

    /**
     * Keeps only the first ringtone for each title, scanning the list built so far for every
     * cursor row. selected is set only when a kept entry's Uri equals the saved one, so a saved
     * Uri whose title repeats an earlier entry leaves selected unchanged.
     */
    fun getRingtoneList(): MutableList<Pair<Uri?, Ringtone?>> {
        val settingUri = RingSettingManager.getRingSetting()
        val resArr = ArrayList<Pair<Uri?, Ringtone?>>()
        val manager = RingtoneManager(context)
        manager.setType(RingtoneManager.TYPE_NOTIFICATION)
        val cursor = manager.cursor
        val count = cursor.getCount()

        fun isContainSameTitle(title : String) : Boolean{
            for (tmp in resArr) {
                val tmpTitle = tmp.second?.getTitle(activity)
                if (ObjectUtils.equals(title, tmpTitle)) {
                    return true
                }
            }
            return false
        }
        // An empty cursor runs no iterations and yields an empty list.
        for (i in 0..count - 1) {
            val uri = manager.getRingtoneUri(i)
            val ringtone = manager.getRingtone(i)
            val title = ringtone.getTitle(activity)
            //去除重复的铃声数据
            if (!isContainSameTitle(title)) {
                resArr.add(Pair(uri, ringtone))
                if (ObjectUtils.equals(settingUri, uri)) {
                    selected = ringtone
                }
            }
        }
        return resArr
    }

    fun setAdapter() {
        view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                // Spacer rows (type 1) carry no data to bind.
                if (holder.itemViewType != 1) {
                    val data = dataList[position] as Pair<Uri?, Ringtone?>
                    val holder = holder as MsgRingSettingItemViewHolder
                    holder.uri = data.first
                    holder.model = data.second
                    holder.selectedView.visibility = if (ObjectUtils.equals(selected, holder.model)) View.VISIBLE else View.INVISIBLE
                }
            }

            override fun getItemCount(): Int {
                return dataList.size
            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val holder: RecyclerView.ViewHolder
                if (viewType == 1) {
                    // Spacers are empty frames given a fixed height of 20dp converted to pixels.
                    holder = object : RecyclerView.ViewHolder(FrameLayout(context!!)) {

                    }
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, UnitConverter.dip2px(context, 20f))
                } else {
                    val _holder = MsgRingSettingItemViewHolder(context!!)
                    holder = _holder
                    // Moves the mark by replacing selected and redrawing every row, then persists
                    // the row's Uri and plays it. The leading null row saves a null Uri.
                    _holder.itemView.setOnClickListener {
                        selected = _holder.model
                        notifyDataSetChanged()
                        RingSettingManager.saveRingSetting(_holder.uri)
                        RingSettingManager.playRing(context!!)
                    }
                }
                // Only ringtone rows reach this with no layout params; spacers already set theirs.
                if (holder.itemView.layoutParams == null)
                    holder.itemView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                return holder
            }

            override fun getItemViewType(position: Int): Int {
                val obj = dataList[position]
                // Identity comparison, so only the shared marker object counts as a spacer.
                if (obj === spaceHolder) {
                    return 1
                } else {
                    return 0
                }
            }

        }
        view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.addItemDecoration(LeftPaddingDividerItemDecoration(view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter, 0))
    }

    fun loadData() {
        Observable.defer {
            var list = getRingtoneList()
            // Extra first row with null Uri and null ringtone, placed before the real entries.
            list.add(0, Pair(null, null))
            var tmpList = ArrayList<Any>()
            tmpList.add(spaceHolder)
            tmpList.addAll(list)
            tmpList.add(spaceHolder)
            Observable.fromArray(tmpList)
        }.subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            dataList = it
            view!!.findViewById<RecyclerView>(R.id.recycler_view)!!.adapter?.notifyDataSetChanged()
        }, {

        }, {

        })
    }
}
