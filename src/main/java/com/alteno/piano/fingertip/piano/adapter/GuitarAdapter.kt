/*
 * Shows notes as square cells built in code and reports a tapped bean to one listener. Each cell's
 * selected state comes from its bean. The adapter never changes isSelected itself, so the listener
 * must update the beans and notify before the highlight moves.
 */
package com.alteno.piano.fingertip.piano.adapter

import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.piano.bean.GuitarNoteBean

/** One row per note: its name, drawn selected when the note is. */
class GuitarAdapter : RecyclerView.Adapter<GuitarAdapter.Holder>() {
    private var list: MutableList<GuitarNoteBean> = mutableListOf()
    private var onItemClick: ((GuitarNoteBean) -> Unit)? = null

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    fun setNewData(list: MutableList<GuitarNoteBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (GuitarNoteBean) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 56 dp in pixels: at density 2.0 a cell is 112 px square with 14 px margins (size / 8) on
        // every side.
        val size = (56 * parent.resources.displayMetrics.density).toInt()
        val text = TextView(parent.context).apply {
            layoutParams = ViewGroup.MarginLayoutParams(size, size).apply { setMargins(size / 8, size / 8, size / 8, size / 8) }
            gravity = Gravity.CENTER
            textSize = 20f
            setBackgroundResource(R.drawable.selectable_background)
        }
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        holder.text.text = bean.name
        // Set on every bind, because a recycled cell otherwise keeps the previous note's selected
        // state.
        holder.text.isSelected = bean.isSelected
        // The listener receives the bean itself, not a position, so changes it makes to isSelected
        // land in this list.
        holder.text.setOnClickListener { onItemClick?.invoke(bean) }
    }

    override fun getItemCount() = list.size
}
