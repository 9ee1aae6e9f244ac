/*
 * Builds the dialog's content from the ad's DislikeInfo. onCreate lays out one padded TextView per
 * filter word in a white vertical list, and a tap on a row hands that word to the listener given
 * to setOnDislikeItemClick and then dismisses. The listener is a plain field read at tap time, so
 * one set after the dialog is shown still takes the next tap. With none set, a tap only dismisses.
 */
package com.velnetia.cat.view

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.sdk.openadsdk.DislikeInfo
import com.bytedance.sdk.openadsdk.FilterWord
import com.bytedance.sdk.openadsdk.PersonalizationPrompt
import com.bytedance.sdk.openadsdk.TTDislikeDialogAbstract

/**
 * The app's own dislike dialog for an express ad: it lists the ad's filter words, and a tap on one
 * reports it and closes the dialog.
 */
class DislikeDialog(context: Context, private val dislikeInfo: DislikeInfo) : TTDislikeDialogAbstract(context) {

    fun interface OnDislikeItemClick {
        fun onItemClick(filterWord: FilterWord)
    }

    fun interface OnPersonalizationPromptClick {
        fun onClick(prompt: PersonalizationPrompt)
    }

    private var onDislikeItemClick: OnDislikeItemClick? = null
    private var onPersonalizationPromptClick: OnPersonalizationPromptClick? = null

    fun setOnDislikeItemClick(listener: OnDislikeItemClick) {
        onDislikeItemClick = listener
    }

    fun setOnPersonalizationPromptClick(listener: OnPersonalizationPromptClick) {
        onPersonalizationPromptClick = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        list.setBackgroundColor(Color.WHITE)
        // An empty filter-word list leaves a blank white dialog with no rows to tap.
        for (word in dislikeInfo.filterWords) {
            val item = TextView(context)
            item.text = word.name
            item.setTextColor(Color.DKGRAY)
            item.setPadding(48, 32, 48, 32)
            item.setOnClickListener {
                // The word is reported before dismiss, so the listener runs while the dialog is
                // still showing.
                onDislikeItemClick?.onItemClick(word)
                dismiss()
            }
            list.addView(item)
        }
        setContentView(list)
    }
}
