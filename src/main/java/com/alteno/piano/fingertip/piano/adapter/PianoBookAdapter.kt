/*
 * Builds each cell in code as a full-width ImageView that shows the bean's image resource, and
 * reports the tapped bean to one listener.
 */
package com.alteno.piano.fingertip.piano.adapter

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alteno.piano.fingertip.piano.bean.PianoBookBean

/** The books as a grid of their images. */
class PianoBookAdapter : RecyclerView.Adapter<PianoBookAdapter.Holder>() {
    private var list: MutableList<PianoBookBean> = mutableListOf()
    private var onBookClick: ((PianoBookBean) -> Unit)? = null

    class Holder(val image: ImageView) : RecyclerView.ViewHolder(image)

    fun setNewData(list: MutableList<PianoBookBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnBookClickListener(listener: (PianoBookBean) -> Unit) {
        onBookClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val density = parent.resources.displayMetrics.density
        val image = ImageView(parent.context).apply {
            // 160 dp tall with 8 dp margins: at density 3.0 a cell is 480 px tall with 24 px
            // margins on each side.
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (160 * density).toInt())
                .apply { setMargins((8 * density).toInt(), (8 * density).toInt(), (8 * density).toInt(), (8 * density).toInt()) }
            // FIT_XY stretches the image to fill the whole cell, ignoring its aspect ratio.
            scaleType = ImageView.ScaleType.FIT_XY
        }
        return Holder(image)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        // bean.image is used directly as a drawable resource id.
        holder.image.setImageResource(bean.image)
        holder.image.setOnClickListener { onBookClick?.invoke(bean) }
    }

    override fun getItemCount() = list.size
}
