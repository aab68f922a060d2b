/*
 * Home screen fragment: it passes the tougileik view to loadNative, then wires each entry view to
 * open a screen. The piano entry starts its activity only from inside the callback given to
 * loadReward. The guitar, score book, music theory and recordings entries start theirs from inside
 * the callback given to loadInter. The record-number text is underlined and opens WebAgreeActivity
 * directly, with no ad step.
 */
package com.alteno.piano.fingertip.piano

import android.graphics.Paint
import com.alteno.piano.fingertip.R
import com.alteno.piano.fingertip.base.BaseFragment
import com.alteno.piano.fingertip.mine.WebAgreeActivity
import com.alteno.piano.fingertip.piano.activity.GuitarActivity
import com.alteno.piano.fingertip.piano.activity.MusicTheoryActivity
import com.alteno.piano.fingertip.piano.activity.MusicalMoreActivity
import com.alteno.piano.fingertip.piano.activity.PianoBookActivity
import com.alteno.piano.fingertip.piano.activity.PianoPlayActivity
import kotlinx.android.synthetic.main.gegogupobrei_aduvarte.*
import org.jetbrains.anko.support.v4.startActivity
import unnamed.extClick
import unnamed.loadInter
import unnamed.loadNative
import unnamed.loadReward

class PianoHomeFragment : BaseFragment() {
    override fun setContentLayout() = R.layout.gegogupobrei_aduvarte

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun initData() {
        requireActivity().loadNative(tougileik)
        //钢琴模式进入按钮
        vesijesprec.extClick {
             // The piano entry goes through loadReward rather than loadInter, so PianoPlayActivity
             // starts only when that callback runs.
             requireActivity().loadReward(){
                 startActivity<PianoPlayActivity>()
             }
        }
        //进入吉他界面
        kebuxa_ndeetijup.extClick {
            requireActivity().loadInter {
                startActivity<GuitarActivity>()
            }
        }
        //我的曲谱
        iduxazosagic_ovewuduf.extClick {
            requireActivity().loadInter {
                startActivity<PianoBookActivity>()
            }
        }
        //乐理知识
        fubaweg.extClick {
            requireActivity().loadInter {
                startActivity<MusicTheoryActivity>()
            }
        }
        //我的录音
        eautastage.extClick {
            requireActivity().loadInter {
                startActivity<MusicalMoreActivity>()
            }
        }
        // 下划线
        caijulu_ixogocope.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        //备案号点击事件
        caijulu_ixogocope.extClick {
            // Anko turns each pair into an intent extra, so WebAgreeActivity receives the url, the
            // title and the integer type 2.
            startActivity<WebAgreeActivity>(
                "url" to "https://beian.miit.gov.cn/#/Integrated/recordQuery",
                "title" to "备案",
                "type" to 2
            )
        }
    }
}
