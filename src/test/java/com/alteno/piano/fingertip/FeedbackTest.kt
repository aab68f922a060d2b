package com.alteno.piano.fingertip

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import com.alteno.piano.fingertip.mine.FeedbackActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val store = File.createTempFile("feedback", ".txt").apply { delete() }
    private lateinit var server: Process

    @Before
    fun startServer() {
        val port = ServerSocket(0).use { it.localPort }
        server = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "stubs/feedback-server/FeedbackServer.java", "$port", store.path).redirectErrorStream(true).start()
        assertTrue(server.inputStream.bufferedReader().readLine().startsWith("Feedback server on"))
        System.setProperty("feedback.server.url", "http://127.0.0.1:$port/feedback")
        network(true)
    }

    @After
    fun stopServer() {
        server.destroy()
        store.delete()
        System.clearProperty("feedback.server.url")
    }

    private fun network(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun tap(view: View) {
        view.performClick()
        AppRunner.idle()
    }

    private fun submit(screen: Activity, content: String, phone: String): String? {
        screen.findViewById<EditText>(R.id.oloza_kihamarakeid).setText(content)
        screen.findViewById<EditText>(R.id.uyaqetuhuyeh_yucoqi).setText(phone)
        ShadowToast.reset()
        AppRunner.tap(screen, R.id.hoacejenubai)
        return ShadowToast.getTextOfLatestToast()
    }

    /** Idles the main looper until the answer has come back from the IO thread. */
    private fun awaitAnswer() {
        val looper = shadowOf(Looper.getMainLooper())
        for (i in 0 until 500) if (looper.isIdle) Thread.sleep(10) else break
        AppRunner.idle()
    }

    @Test
    fun validFeedbackFromMineReachesServer() {
        val main = AppRunner.start()
        AppRunner.tap(main, R.id.tab_mine)
        val rows = main.findViewById<LinearLayout>(R.id.veruroxowhu)
        tap((0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.luxukuy_scrivetuqai).text == "意见反馈" })
        val screen = AppRunner.next(main) as FeedbackActivity
        assertEquals("意见反馈", screen.findViewById<TextView>(R.id.iteequxow_wuyonomiwi).text)

        AppRunner.tap(screen, R.id.mackudunerol_atira)
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        tap(notice.findViewById(R.id.dialog_confirm))
        assertFalse(notice.isShowing)

        screen.findViewById<RadioButton>(R.id.struwh_shralitchoj).isChecked = true
        submit(screen, " 按键没有声音 ", "13800138000")
        awaitAnswer()
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast())
        assertTrue(screen.isFinishing)
        assertEquals(listOf("""{"type":"99","content":"按键没有声音","phone":"13800138000"}"""), store.readLines())
    }

    @Test
    fun checksInOrderAndFailedAnswersKeepScreenOpen() {
        val screen = Robolectric.buildActivity(FeedbackActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("feedback_type", 2)).setup().get()
        assertEquals("投诉举报", screen.findViewById<TextView>(R.id.iteequxow_wuyonomiwi).text)
        network(false)
        assertEquals("当前网络错误，请检查网络", submit(screen, "", ""))
        network(true)
        assertEquals("反馈内容不能为空", submit(screen, " \n ", "1"))
        assertEquals("请输入正确的手机号码", submit(screen, "a", "1380013800"))
        screen.findViewById<EditText>(R.id.oloza_kihamarakeid).setText("a".repeat(200))
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())

        assertEquals(null, submit(screen, "\u3000", "13800138000"))
        awaitAnswer()
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast())
        server.destroy()
        server.waitFor()
        assertEquals(null, submit(screen, "a", "13800138000"))
        awaitAnswer()
        assertEquals("提交失败", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertFalse(store.exists())
    }
}
