package com.valtavia.wxl.musicapp.ui.main.activity

import android.app.AlertDialog
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgZuAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionTitleAdapter
import kotlinx.android.synthetic.main.dialog_zu.*
import kotlin.jvm.internal.Ref
import java.util.Collections

/**
 * The chooser of a 排/多/键 topic (dialog_zu), for QuestionActivity, VideoActivity and
 * QuestionJianActivity: [offered] holds the topic's items, [chosen] the answer picked from them, and
 * [changed] shows the answer again after each change. Each screen hands in its own orders and the
 * place that 排's "上一个" gives back.
 */
class ZuChooser(
    private val screen: ProActivity,
    private val offered: ArrayList<MessageInfo>,
    private val chosen: ArrayList<MessageInfo>,
    private val duoOrder: Comparator<MessageInfo>,
    private val keyOrder: Comparator<MessageInfo>,
    private val staffOrder: Comparator<MessageInfo>,
    private val previousPlace: (Ref.IntRef) -> () -> Int,
    private val changed: () -> Unit
) {
    /**
     * Shows the chooser of topic type [topicId]: 4 排, 5 多, else 键. With [keysBack] (the answer row
     * and an order), a note tapped on that row goes back among the keys, in that order.
     */
    fun show(topicId: Int, keysBack: Pair<QuestionTitleAdapter, Comparator<MessageInfo>>? = null): AlertDialog {
        val dialog = AlertDialog.Builder(screen).create()
        // setContentView comes after show because AlertDialog installs its own layout when first
        // shown; the text_zu and recycler_zu views exist only after this call.
        dialog.show()
        dialog.setContentView(screen.layoutInflater.inflate(R.layout.dialog_zu, null))
        // The sure button only closes the dialog; chosen already holds every change, since each
        // tap calls changed().
        dialog.text_zu_sure.setOnClickListener { dialog.dismiss() }
        when (topicId) {
            4 -> pai(dialog)
            5 -> duo(dialog)
            else -> keys(dialog, keysBack)
        }
        return dialog
    }

    /** 排: a tapped item takes the next place and is greyed out; "上一个" gives the last one back. */
    private fun pai(dialog: AlertDialog) {
        val position_zu = Ref.IntRef()
        // Starts at the number already chosen, so reopening the dialog continues after the
        // existing answer.
        position_zu.element = chosen.size
        val adapterZu = DiaolgZuAdapter(screen, offered, screen)
        adapterZu.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // charge_status 1 marks an item already placed, so a second tap on it is ignored
                // and no item is added twice.
                if (offered[position].charge_status != 1) {
                    offered[position].charge_status = 1
                    chosen.add(offered[position])
                    position_zu.element++
                    adapterZu.notifyDataSetChanged()
                    changed()
                }
            }

            override fun onLongClick(position: Int) {
            }
        })
        dialog.text_zu_title.text = "请按顺序选择"
        dialog.recycler_zu.layoutManager = GridLayoutManager(screen, 3)
        dialog.recycler_zu.adapter = adapterZu
        // previous is built once but reads position_zu on every call; with VideoPreviousPlace it
        // gives the current count minus 1.
        val previous = previousPlace(position_zu)
        dialog.text_zu_up.visibility = View.VISIBLE
        dialog.text_zu_up.setOnClickListener {
            // The guard keeps the count from going below 0; with VideoPreviousPlace, an empty
            // answer would otherwise index -1.
            if (position_zu.element > 0) {
                // The removed item's charge_status goes back to 0, so it can be tapped again.
                chosen.removeAt(previous()).charge_status = 0
                position_zu.element--
                adapterZu.notifyDataSetChanged()
                changed()
            }
        }
    }

    /** 多: a tapped item is picked or put back; the picks are listed in [duoOrder]. */
    private fun duo(dialog: AlertDialog) {
        val adapterZu = DiaolgZuAdapter(screen, offered, screen)
        adapterZu.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // status toggles between 0 and 1. chosen is rebuilt from all flags, so its size
                // equals the number of items with status 1.
                offered[position].status = if (offered[position].status == 1) 0 else 1
                // Only the tapped cell is redrawn, since no other item's flag changed.
                adapterZu.notifyItemChanged(position)
                chosen.clear()
                chosen.addAll(offered.filter { it.status == 1 })
                Collections.sort(chosen, duoOrder)
                changed()
            }

            override fun onLongClick(position: Int) {
            }
        })
        dialog.text_zu_title.text = "请选择（可多选）"
        dialog.recycler_zu.layoutManager = GridLayoutManager(screen, 3)
        dialog.recycler_zu.adapter = adapterZu
    }

    /** 键: the keys offered in [keyOrder]; a tapped key goes into the answer, which keeps [staffOrder]. */
    private fun keys(dialog: AlertDialog, keysBack: Pair<QuestionTitleAdapter, Comparator<MessageInfo>>?) {
        // offered itself is reordered, so the caller's list stays in keyOrder after the dialog
        // closes.
        Collections.sort(offered, keyOrder)
        val adapterJian = DiaolgAdapter(screen, offered, screen)
        adapterJian.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The key is moved, not copied: it leaves offered, so it cannot be chosen twice.
                chosen.add(offered.removeAt(position))
                Collections.sort(chosen, staffOrder)
                // A full refresh, since removeAt shifts every later position.
                adapterJian.notifyDataSetChanged()
                changed()
            }

            override fun onLongClick(position: Int) {
            }
        })
        // Without keysBack, the answer row's listener is left unchanged.
        keysBack?.let { (answerRow, order) ->
            answerRow.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    // A returned note goes back into offered in the given order, which may differ
                    // from keyOrder.
                    offered.add(chosen.removeAt(position))
                    Collections.sort(offered, order)
                    changed()
                }

                override fun onLongClick(position: Int) {
                }
            })
        }
        dialog.text_zu_title.text = "请选择音"
        dialog.recycler_zu.layoutManager = LinearLayoutManager(screen)
        dialog.recycler_zu.adapter = adapterJian
    }
}
