/*
 * Mirrors BaseActivity for fragments. onCreateView inflates setContentLayout without attaching it
 * to the container, and initData runs from onViewCreated, once the view exists, so subclasses can
 * look up views in it.
 */
package com.alteno.piano.fingertip.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    abstract fun setContentLayout(): Int

    abstract fun initData()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(setContentLayout(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }
}
