/*
 * Lists recordings, naming each row after its file, and passes rename and delete taps to the
 * listeners together with the row's current position. The adapter also owns playback: at most one
 * MediaPlayer exists at a time, and playingPath records which file it plays, so toggle can tell a
 * second tap on the same row from a tap on another row. The player is released only by reset or by
 * playback completing.
 */
package com.alteno.piano.fingertip.piano.adapter

import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.piano.bean.RecordBean
import java.io.File

/**
 * One row per recording, with rename and delete buttons. A tap on a row plays its recording and a
 * second tap stops it.
 */
class AudioRecordAdapter : RecyclerView.Adapter<AudioRecordAdapter.Holder>() {
    private var list: MutableList<RecordBean> = mutableListOf()
    private var onRename: ((RecordBean, Int) -> Unit)? = null
    private var onDelete: ((RecordBean, Int) -> Unit)? = null
    private var player: MediaPlayer? = null
    /**
     * The path the current player was started on; it is null whenever player is null.
     */
    private var playingPath: String? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.record_name)
        val rename: TextView = view.findViewById(R.id.record_rename)
        val delete: TextView = view.findViewById(R.id.record_delete)
    }

    /**
     * The list is kept by reference, not copied, so later changes the caller makes show up after
     * the caller notifies.
     */
    fun setNewData(list: MutableList<RecordBean>) {
        this.list = list
        notifyDataSetChanged()
    }

    fun setOnRenameListener(listener: (RecordBean, Int) -> Unit) {
        onRename = listener
    }

    fun setOnDeleteListener(listener: (RecordBean, Int) -> Unit) {
        onDelete = listener
    }

    /** Stops the recording that is playing, if any. */
    fun reset() {
        player?.release()
        player = null
        playingPath = null
    }

    /**
     * Tapping the playing row: wasPlaying is true, reset stops it, and nothing restarts. Tapping
     * another row: reset stops the old player, then a new one starts on this path.
     */
    private fun toggle(bean: RecordBean) {
        val wasPlaying = playingPath == bean.path
        reset()
        if (wasPlaying) return
        player = MediaPlayer().apply {
            setDataSource(bean.path)
            // On completion reset clears playingPath, so the next tap on that row plays it again
            // from the start.
            setOnCompletionListener { reset() }
            // setDataSource and prepare run synchronously on the calling thread and throw on a
            // file they cannot read; playingPath then stays null because reset already ran.
            prepare()
            start()
        }
        playingPath = bean.path
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.record_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bean = list[position]
        // Shows only the last path segment, not the full path.
        holder.name.text = File(bean.path).name
        holder.itemView.setOnClickListener { toggle(bean) }
        // adapterPosition is read at tap time, so it accounts for moves since binding; it is
        // RecyclerView.NO_POSITION (-1) while the row is being removed.
        holder.rename.setOnClickListener { onRename?.invoke(bean, holder.adapterPosition) }
        holder.delete.setOnClickListener { onDelete?.invoke(bean, holder.adapterPosition) }
    }

    override fun getItemCount() = list.size
}
