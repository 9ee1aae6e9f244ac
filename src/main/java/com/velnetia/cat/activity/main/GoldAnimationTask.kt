/*
 * On each timer run, adds a gold coin image to the main layout at the touch point and slides it
 * over two seconds toward the target x and y. The work is launched on the main dispatcher because
 * a TimerTask runs on the timer's own background thread, and views may only be touched from the
 * main thread.
 */
package com.velnetia.cat.activity.main

import android.view.View
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.velnetia.cat.R
import java.util.TimerTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 金币动画
 */
class GoldAnimationTask(
    private val activity: MainActivity,
    private val touchPositionX: Int,
    private val touchPositionY: Int,
    private val x: Int,
    private val y: Int
) : TimerTask() {
    override fun run() {
        GlobalScope.launch(Dispatchers.Main) {
            val newImageView = ImageView(activity)
            //设置图像的缩放方式
            newImageView.scaleType = ImageView.ScaleType.CENTER_CROP
            //设置图像的资源或路径
            newImageView.setImageResource(R.mipmap.ic_gold)

            //获取布局文件中需要插入图像的控件
            val clMain: ConstraintLayout = activity.findViewById(R.id.cl_main)
            // Index 0 inserts it first among the children, so bringToFront is needed to draw it
            // above its siblings.
            clMain.addView(newImageView, 0)
            newImageView.bringToFront()

            newImageView.x = touchPositionX.toFloat()
            newImageView.y = touchPositionY.toFloat()
            newImageView.visibility = View.VISIBLE

            //构造一个移动动画
            val translateAnimation = TranslateAnimation(
                0f,
                (x - touchPositionX).toFloat(),
                0f,
                (y - touchPositionY).toFloat()
            )
            // The deltas are offsets from the start, e.g. touch x 100 and target x 400 move the
            // coin 300 pixels right.
            translateAnimation.duration = 2000
            translateAnimation.fillAfter = true
            newImageView.startAnimation(translateAnimation)
        }
    }
}
