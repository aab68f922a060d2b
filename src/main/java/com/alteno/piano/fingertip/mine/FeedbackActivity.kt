/*
 * A feedback and complaint screen. It titles itself from the launching intent, tracks the category
 * picked in a radio group and, on submit, checks network, content and phone before posting.
 * submitFeedback reads the text fields again and sends them with the stored category through
 * postFeedBack, then shows a toast for the outcome.
 */
package com.alteno.piano.fingertip.mine

import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.FeedbackDialog
import unnamed.extClick
import unnamed.isInternetAvailable
import unnamed.onCheckedChange
import unnamed.postFeedBack
import unnamed.showShortToast
import unnamed.textChangedListener

class FeedbackActivity : BaseActivity() {

    /**
     * Starts at 1, the same value the lingib option sets, so 1 is sent if the group is never
     * changed.
     */
    private var feedbackType = 1
    /**
     * Only picks the title: 2 gives the complaint title and any other value the feedback title.
     */
    private var type = 1

    override fun setContentLayout() = R.layout.flingotrinu_rtaweyai

    override fun initData() {
        fitStatusBar(findViewById<RelativeLayout>(R.id.xajaveuvuc_voyoly), true)
        
        // 获取传递的反馈类型
        intent?.let {
            // With no intent or no extra, type stays 1.
            type = it.getIntExtra("feedback_type", 1)
        }
        
        // 设置标题
        findViewById<TextView>(R.id.iteequxow_wuyonomiwi).text = 
            if (type == 2) "投诉举报" else "意见反馈"
        
        findViewById<ImageView>(R.id.kaxampieblik_sineramo).setOnClickListener { finish() }

        // 输入框监听
        findViewById<EditText>(R.id.oloza_kihamarakeid).textChangedListener {
            // Runs on every change while the length is 200 or more, so the toast repeats with each
            // edit; nothing here blocks further input.
            onTextChanged { _, _, _, _ ->
                if (findViewById<EditText>(R.id.oloza_kihamarakeid).text.length >= 200) {
                    showShortToast(this@FeedbackActivity, "已达到最大输入限制")
                }
            }
        }

        // 单选框监听
        findViewById<RadioGroup>(R.id.jabesnujo_egronarujuw).onCheckedChange { _, checkedId ->
            when (checkedId) {
                // An id not listed leaves feedbackType at its last value.
                R.id.sikiq_guhemujo -> feedbackType = 2
                R.id.lingib -> feedbackType = 1
                R.id.buhasta_cluqou -> feedbackType = 3
                R.id.struwh_shralitchoj -> feedbackType = 99
            }
        }

        // 提交
        findViewById<TextView>(R.id.hoacejenubai).extClick {
            // Checks run as network, then content, then phone; the first failure shows its toast
            // and stops the submit.
            if (!isInternetAvailable()) {
                showShortToast(this@FeedbackActivity, "当前网络错误，请检查网络")
                return@extClick
            }
            
            // The trim drops every character at or below a space, so input of only spaces or
            // control characters counts as empty.
            val feedback = findViewById<EditText>(R.id.oloza_kihamarakeid).text.toString().trim { it <= ' ' }
            if (feedback.isEmpty()) {
                showShortToast(this@FeedbackActivity, "反馈内容不能为空")
                return@extClick
            }
            
            val phone = findViewById<EditText>(R.id.uyaqetuhuyeh_yucoqi).text.toString().trim { it <= ' ' }
            // Only the length is checked: an 11-character entry with letters passes, while 10 or
            // 12 characters fail.
            if (phone.length != 11) {
                showShortToast(this@FeedbackActivity, "请输入正确的手机号码")
                return@extClick
            }

            // 提交反馈
            submitFeedback()
        }

        // 弹窗
        findViewById<TextView>(R.id.mackudunerol_atira).extClick {
            FeedbackDialog(this).show()
        }
    }
    
    private fun submitFeedback() {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                // This local shadows the title field type and carries the chosen category instead.
                val type = feedbackType
                // The fields are read again here, so edits made after validation are what gets
                // sent.
                val content = findViewById<EditText>(R.id.oloza_kihamarakeid).text.toString().trim { it <= ' ' }
                val phone = findViewById<EditText>(R.id.uyaqetuhuyeh_yucoqi).text.toString().trim { it <= ' ' }
                
                val result = postFeedBack(type, content, phone)
                // Only code 200 closes the screen; a null result, another code or an exception
                // leaves it open and says the submission failed.
                if (result != null && result.code == 200) {
                    showShortToast(this@FeedbackActivity, "提交成功")
                    finish()
                } else {
                    showShortToast(this@FeedbackActivity, "提交失败")
                }
            } catch (e: Exception) {
                showShortToast(this@FeedbackActivity, "提交失败")
            }
        }
    }
}
