package com.alteno.piano.fingertip

import android.app.Activity
import android.content.Context
import android.graphics.Paint
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.core.view.isVisible
import com.alteno.piano.fingertip.mine.AboutUsActivity
import com.alteno.piano.fingertip.mine.FeedbackActivity
import com.alteno.piano.fingertip.mine.MineFragment
import com.alteno.piano.fingertip.mine.WebAgreeActivity
import com.alteno.piano.fingertip.piano.PianoHomeFragment
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private var main = AppRunner.start()
    private val page: View get() {
        AppRunner.tap(main, R.id.tab_mine)
        return main.supportFragmentManager.fragments.first { it is MineFragment }.requireView()
    }
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("app", Context.MODE_PRIVATE)

    private fun rows() = page.findViewById<LinearLayout>(R.id.veruroxowhu).children.toList()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun titles() = rows().map { it.text(R.id.luxukuy_scrivetuqai) }

    private fun open(title: String): Activity? {
        rows().first { it.text(R.id.luxukuy_scrivetuqai) == title }.performClick()
        AppRunner.idle()
        return AppRunner.next(main)
    }

    private fun web(a: Activity?, title: String): String {
        assertTrue(a is WebAgreeActivity)
        assertEquals(title, a!!.window.decorView.text(R.id.iteequxow_wuyonomiwi))
        return shadowOf(a.findViewById<WebView>(R.id.web_view)).lastLoadedUrl
    }

    private fun confirm(id: Int = R.id.dialog_confirm) {
        ShadowDialog.getLatestDialog().findViewById<View>(id).performClick()
        AppRunner.idle()
    }

    private fun exitsAfter3s(toast: String, vararg open: Activity) {
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(prefs.getBoolean("agree", false))
        assertFalse(main.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertFalse(prefs.getBoolean("agree", true))
        assertTrue((open.toList() + main).all { it.isFinishing })
    }

    @Test
    fun rowsInOrderWithCancelHiddenOnVivo() {
        val all = listOf("用户协议", "隐私协议", "关于我们", "版本更新", "意见反馈", "撤销同意用户协议", "账号注销")
        assertEquals(all, titles())
        assertEquals(all.indices.map { it != 0 }, rows().map { it.findViewById<View>(R.id.sifefay_aqeur).isVisible })
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("CHANNEL", "vivo_store")
        main = AppRunner.start()
        assertEquals(all.dropLast(1), titles())
    }

    @Test
    fun eachRowOpensItsTarget() {
        for ((title, name) in listOf("用户协议" to "user_agreement", "隐私协议" to "privacy_agreement")) {
            val a = open(title)!!
            val url = web(a, title)
            assertEquals("file:///android_asset/$name.html", url)
            val html = a.assets.open(url.removePrefix("file:///android_asset/")).reader().readText()
            assertTrue(html.contains("<h2>$title</h2>"))
            a.findViewById<View>(R.id.kaxampieblik_sineramo).performClick()
            assertTrue(a.isFinishing)
        }
        val about = open("关于我们")!!.window.decorView
        assertEquals("版本 1.0.0", about.text(R.id.about_version))
        val name = ArrayList<View>().also { about.findViewsWithText(it, "指尖钢琴", View.FIND_VIEWS_WITH_TEXT) }
        assertEquals(1, name.size)
        assertEquals(null, open("版本更新"))
        assertEquals("您已是最新版本", ShadowToast.getTextOfLatestToast())
        assertTrue(open("意见反馈") is FeedbackActivity)
    }

    @Test
    fun recordNumberLinkFromHomeAndMine() {
        val home = main.supportFragmentManager.fragments.first { it is PianoHomeFragment }.requireView()
        for (v in listOf(home, page)) {
            val link = v.findViewById<TextView>(R.id.caijulu_ixogocope)
            assertTrue(link.paint.flags and Paint.UNDERLINE_TEXT_FLAG != 0)
            link.performClick()
            AppRunner.idle()
            assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", web(AppRunner.next(main), "备案"))
        }
    }

    @Test
    fun revokeClearsAgreementAndFinishesAll() {
        prefs.edit().putBoolean("agree", true).commit()
        val about = open("关于我们")!!
        open("撤销同意用户协议")
        confirm(R.id.dialog_cancel)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing || main.isFinishing)
        open("撤销同意用户协议")
        confirm()
        exitsAfter3s("已撤销协议，3s后将自动退出应用", about)
    }

    @Test
    fun accountCancelAsksTwiceThenExits() {
        prefs.edit().putBoolean("agree", true).commit()
        open("账号注销")
        val first = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("确定注销账号吗？", first.text(R.id.dialog_message))
        confirm()
        val second = ShadowDialog.getLatestDialog().window!!.decorView
        assertEquals("确定注销", second.text(R.id.dialog_confirm))
        assertTrue(second.text(R.id.dialog_message).startsWith("注销后"))
        assertEquals(null, ShadowToast.getTextOfLatestToast())
        confirm()
        exitsAfter3s("已注销，3s后将自动退出应用")
    }
}
