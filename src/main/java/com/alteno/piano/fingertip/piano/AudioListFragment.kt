/*
 * Shows the saved recordings in a vertical list and lets the user rename or delete each one
 * through a confirmation dialog. The fragment keeps its own list of records in recordList, loaded
 * from RecordStore when data is initialised and again on every resume, and hands the adapter that
 * data. A rename or delete first changes the file on disk, then the entry at the adapter position
 * in recordList, then writes the whole list back to RecordStore and refreshes the adapter. Adapter
 * positions are used as indexes into recordList, so both must come from the same load and keep the
 * same order.
 */
package com.alteno.piano.fingertip.piano

import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseFragment
import com.alteno.piano.fingertip.piano.adapter.AudioRecordAdapter
import com.alteno.piano.fingertip.piano.bean.RecordBean
import java.io.File
import unnamed.DeleteDialog
import unnamed.RecordStore
import unnamed.RenameDialog
import unnamed.loadInter
import unnamed.loadNative
import unnamed.showShortToast

class AudioListFragment: BaseFragment() {
    private lateinit var adapter: AudioRecordAdapter
    /**
     * Fragment-side list of records; rename and delete index it directly with the position the
     * adapter reports.
     */
    private var recordList: MutableList<RecordBean> = mutableListOf()
    override fun setContentLayout(): Int {
        return R.layout.wunaco_fodablopo_lejabebrawu
    }

    /**
     * The adapter is a lateinit field created in initRecyclerView, so that call must come before
     * loadRecordList hands it data.
     */
    override fun initData() {
        initRecyclerView()
        loadRecordList()
    }

    private fun initRecyclerView() {
        adapter = AudioRecordAdapter()
        requireView().findViewById<RecyclerView>(R.id.tingitac_uhaququyu).layoutManager=
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.tingitac_uhaququyu).adapter= adapter
        // 重命名监听
        adapter.setOnRenameListener { recordBean, position ->
            // 展示重命名弹窗
            requireActivity().loadInter {
                // The dialog is built only inside the block passed to loadInter, so a rename
                // happens only if that block runs.
                RenameDialog(requireActivity()).setOnConfirmListener { newName ->
                    renameRecord(recordBean, newName, position)
                }.show()
            }

        }

        // 删除监听
        adapter.setOnDeleteListener { recordBean, position ->
            // 展示删除确认弹窗
            requireActivity().loadInter {
                DeleteDialog(requireActivity()).setOnConfirmListener {
                    deleteRecord(recordBean, position)
                }.show()
            }
        }
        requireActivity().loadNative(requireView().findViewById<FrameLayout>(R.id.tougileik))
    }
    // 重命名录音文件
    private fun renameRecord(bean: RecordBean, newName: String, position: Int) {
        try {
            val oldFile = File(bean.path)
            // The new name keeps the old file's directory and always gets ".mp3" appended, so the
            // caller passes a name without an extension. Another recording's file of that name is
            // never replaced.
            val newFile = File(oldFile.parent, "$newName.mp3")
            // Renaming to the current name, for example newName "rec1" for ".../rec1.mp3", gives
            // an equal path, so the existence check is skipped and renameTo alone decides the
            // result.
            val success = (newFile == oldFile || !newFile.exists()) && oldFile.renameTo(newFile)
            if (success) {
                val newPath = newFile.absolutePath
                bean.path = newPath
                // 更新本地列表
                recordList[position] = bean
                // 更新缓存的列表
                RecordStore.setList(recordList)
                adapter.reset()
                // Only this row is redrawn, since the list keeps its length and order after a
                // rename.
                adapter.notifyItemChanged(position)
                showShortToast(requireActivity(),"重命名成功")
            } else {
                showShortToast(requireActivity(),"重命名失败")
            }
        } catch (e: Exception) {

        }
    }


    // 删除录音文件
    private fun deleteRecord(recordBean: RecordBean, position: Int) {
        try {
            val file = File(recordBean.path)
            // A file already missing counts as deleted, and the list entry is removed only after
            // the file is gone, so the list and the disk stay in step.
            if (!file.exists() || file.delete()) {
                //音频文件删除成功
                    recordList.removeAt(position)

                    // 更新缓存的列表
                    RecordStore.setList(recordList)
                    adapter.reset()
                    // Removing index 2 of four items shifts the last one down to index 2, so the
                    // adapter is given the whole list again rather than a single-row update.
                    adapter.setNewData(recordList)
                    // 通知adapter刷新整个数据集，确保UI更新
                    adapter.notifyDataSetChanged()
                    showShortToast(requireActivity(),"删除成功")

            } else {
                showShortToast(requireActivity(),"删除失败")
            }
        } catch (e: Exception) {
        }
    }
    private fun loadRecordList() {
        recordList.clear()
        recordList.addAll(RecordStore.getRecordList())
        // The adapter receives a copy, so later changes to recordList reach it only through
        // another setNewData call.
        adapter.setNewData(recordList.toMutableList())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Reloading on each resume replaces the in-memory list with whatever RecordStore holds at that
     * moment.
     */
    override fun onResume() {
        super.onResume()

        // 刷新录音列表
        loadRecordList()
    }
}
