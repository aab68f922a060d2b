/*
 * Builds the account screen: it fills an in-memory menu list, inflates one row per entry into a
 * vertical container, and sends each row's clicks to a branch chosen by the entry's title. The
 * rows open agreement pages, info pages, feedback, or confirmation dialogs. Both the
 * agreement-revoke flow and the account-cancel flow show a toast and then, after 3000 ms on a
 * main-thread handler, run a shared teardown. The teardown clears pending handler work, stores the
 * agreement as not accepted and calls AppManager's clearAll.
 */
package com.alteno.piano.fingertip.mine

import android.annotation.SuppressLint
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.view.isVisible

import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseFragment

import org.jetbrains.anko.internals.AnkoInternals

import unnamed.AppManager
import unnamed.DeleteUserDialog
import unnamed.UnAccountDialog
import unnamed.extClick
import unnamed.getChannel
import unnamed.loadNative
import unnamed.setAgree
import unnamed.showShortToast

class MineFragment : BaseFragment() {
    /**
     * Main-looper handler that runs the delayed teardown. clearDataEndActivity drops every pending
     * message on it first.
     */
    private val mHandler = Handler(Looper.getMainLooper())
    data class MenuItem(val iconRes: Int, val title: String)
    /**
     * Row order in this list is the on-screen order. The titles also serve as keys for the click
     * dispatch in initData, so they must match those branch labels exactly.
     */
    private val menuList = mutableListOf<MenuItem>()

    /**
     * Appends without clearing, so each call adds six entries, or seven when the channel check
     * allows account cancellation.
     */
    private fun loadList() {
        menuList.add(MenuItem(R.mipmap.qerax_egipipovuz, "用户协议"))
        menuList.add(MenuItem(R.mipmap.efivirucl_idrafr_zikunduxa, "隐私协议"))
        menuList.add(MenuItem(R.mipmap.yedoya_drulan, "关于我们"))
        menuList.add(MenuItem(R.mipmap.dakived_yoben, "版本更新"))
        menuList.add(MenuItem(R.mipmap.ajeci_yauvu_huzecoaspr, "意见反馈"))
        menuList.add(MenuItem(R.mipmap.eroxairudoog_tegakoozaze_pufeni, "撤销同意用户协议"))
        // Account cancellation is not offered on vivo channel builds
        if (!getChannel(requireContext()).contains("vivo"))
            menuList.add(MenuItem(R.mipmap.bingudutivuk_fodif, "账号注销"))
    }

    override fun setContentLayout(): Int {
        return R.layout.avidugucanu_quzoubou_wipowu
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @SuppressLint("MissingInflatedId")
    override fun initData() {
        loadList()
        requireView().findViewById<TextView>(R.id.caijulu_ixogocope).apply {
            // Assigning the flags replaces whatever flags the paint already had, leaving only
            // underline set.
            paint.flags = Paint.UNDERLINE_TEXT_FLAG
        }
        // Opens WebAgreeActivity with type 2 and a full web address, unlike the menu rows, which
        // pass type 0 and a short key.
        requireView().findViewById<TextView>(R.id.caijulu_ixogocope).extClick {
            AnkoInternals.internalStartActivity(
                requireActivity(), WebAgreeActivity::class.java, arrayOf(
                    "url" to "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                    "title" to "备案", "type" to 2
                )
            )
        }
        // Emptying the container first means only the rows added by the loop below are shown in
        // it.
        requireView().findViewById<LinearLayout>(R.id.veruroxowhu).removeAllViews()
        for (i in menuList) {
            // attachToRoot is false so the parent's layout params are applied while the row is
            // added explicitly with addView further down.
            val itemView: View = LayoutInflater.from(requireContext()).inflate(
                R.layout.gexauswurob_eineroc,
                requireView().findViewById<LinearLayout>(R.id.veruroxowhu),
                false
            )
            itemView.findViewById<ImageView>(R.id.spleean).setImageResource(i.iconRes)
            itemView.findViewById<TextView>(R.id.luxukuy_scrivetuqai).text = i.title
            // The divider is hidden only on the first row. indexOf uses data-class equality, so
            // with seven entries row 0 hides its divider and rows 1 to 6 show theirs.
            itemView.findViewById<View>(R.id.sifefay_aqeur).isVisible = menuList.indexOf(i) != 0
            itemView.extClick {
                // Dispatch is by title text. A title in menuList with no matching branch does
                // nothing when clicked, and renaming a title in loadList needs the same change
                // here.
                when (i.title) {
                    "用户协议" -> {
                        // Passes a short key as the url extra with type 0, rather than a web
                        // address.
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            WebAgreeActivity::class.java,
                            arrayOf(
                                "url" to "user_agreement",
                                "title" to "用户协议",
                                "type" to 0
                            )
                        )
                    }

                    "隐私协议" -> {
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            WebAgreeActivity::class.java,
                            arrayOf(
                                "url" to "privacy_agreement",
                                "title" to "隐私协议",
                                "type" to 0
                            )
                        )
                    }
                    "个人信息明示清单" -> {
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            WebAgreeActivity::class.java,
                            arrayOf(
                                "url" to "detailed_list_agreement",
                                "title" to i.title,
                                "type" to 0
                            )
                        )
                    }
                    "第三方SDK列表" -> {
                        AnkoInternals.internalStartActivity(
                            requireActivity(),
                            WebAgreeActivity::class.java,
                            arrayOf(
                                "url" to "sdk_list_agreement",
                                "title" to i.title,
                                "type" to 0
                            )
                        )
                    }
                    "关于我们" -> {
                        AnkoInternals.internalStartActivity(requireActivity(), AboutUsActivity::class.java, arrayOf())
                    }
                    "版本更新" -> {
                        // Shows a fixed toast only; no version check happens here.
                        showShortToast(requireContext(), "您已是最新版本")
                    }
                    "意见反馈" -> {
                        AnkoInternals.internalStartActivity(requireActivity(), FeedbackActivity::class.java, arrayOf())
                    }
                    "撤销同意用户协议" -> {
                        showDeleteUserDialog()
                    }
                    "账号注销" -> {
                        showUnAccountDialog(0)
                    }
                }
            }
            requireView().findViewById<LinearLayout>(R.id.veruroxowhu).addView(
                itemView
            )
        }
        requireActivity().loadNative(
            requireView().findViewById<FrameLayout>(R.id.tougileik)
        )
    }

    private fun showDeleteUserDialog() {
        // The teardown is not run at once. It is posted 3000 ms after the confirm so the toast can
        // be seen first.
        DeleteUserDialog(requireActivity()).setOnConfirm {
            showShortToast(requireActivity(), "已撤销协议，3s后将自动退出应用")
            mHandler.postDelayed({
                clearDataEndActivity()
            }, 3000)
        }.show()
    }

    // Type 0 asks for a second confirmation with type 1 before cancelling
    private fun showUnAccountDialog(type: Int) {
        // On the first call (type 0), confirming opens a second dialog of type 1. Confirming that
        // one shows the toast and schedules the teardown. Two confirmations are therefore needed
        // before anything is cleared.
        UnAccountDialog(requireActivity(), type).setOnConfirm {
            if (type == 0) {
                showUnAccountDialog(1)
            } else {
                showShortToast(requireActivity(), "已注销，3s后将自动退出应用")
                mHandler.postDelayed({
                    clearDataEndActivity()
                }, 3000)
            }
        }.show()
    }

    private fun clearDataEndActivity() {
        // Clearing first means that if two teardowns were posted, the first one to run removes the
        // other. For example, if both flows are confirmed within 3 s, only one teardown executes.
        mHandler.removeCallbacksAndMessages(null)
        // The stored agreement flag is reset before clearAll runs.
        setAgree(false)
        AppManager.getInstance().clearAll()
    }
}
