package com.valtavia.wxl.musicapp.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.valtavia.wxl.musicapp.ui.main.fragment.MainFragment
import com.valtavia.wxl.musicapp.ui.study.fragment.StudyFragment
import com.valtavia.wxl.musicapp.ui.user.fragment.UserFragment

/**
 * The three pages of MainActivity's bottom bar: courses, study, me. The title is the same for all.
 */
class MainPagerAdapter(fm: FragmentManager, private val title: String) : FragmentPagerAdapter(fm) {
    /**
     * Created once per adapter, and getItem returns these same instances; valid positions are 0 to
     * 2.
     */
    private val fragments: List<Fragment> = listOf(MainFragment(), StudyFragment(), UserFragment())

    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * Every tab gets the same title.
     */
    override fun getPageTitle(position: Int): CharSequence = title
}
