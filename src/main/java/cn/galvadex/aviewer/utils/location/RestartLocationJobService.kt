/*
 * Schedules a one-off JobScheduler job that calls LocationService.startService when it runs;
 * LocationService uses it after task removal or a start error. The job id is fixed, so scheduling
 * again replaces a pending job rather than adding another.
 */
package cn.galvadex.aviewer.utils.location

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context

/**
 * JobService：用于延迟（默认 5 秒）后重启轨迹服务
 */
class RestartLocationJobService : JobService() {
    /**
     * The job may run no earlier than delayMs and no later than delayMs + 1000, so the default
     * runs 5 to 6 seconds later. It has no network, idle or charging constraints.
     */
    companion object {

        /**
         * 请求系统调度一个定时任务，用于在指定延迟时间后启动 `LocationService`。
         *
         * 此函数通过 Android 的 JobScheduler 系统服务来实现对位置服务的重启调度。
         *
         * @param context 应用上下文，用于获取系统服务。
         * @param delayMs 延迟时间（毫秒），默认为 5000 毫秒（5秒）。
         */
        fun scheduleRestart(context: Context, delayMs:Long = 5000L) {
            // 获取JobScheduler系统服务实例
            val jobScheduler = context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler
            // 创建指向当前服务组件的引用
            val componentName = ComponentName(context, RestartLocationJobService::class.java)

            // 构建JobInfo对象，设置任务属性
            val jobInfo = JobInfo.Builder(1001, componentName)
                .setMinimumLatency(delayMs) // 设置最小延迟时间
                .setOverrideDeadline(delayMs + 1000) // 设置最大允许延迟时间
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE) // 不需要网络连接
                .setRequiresDeviceIdle(false) // 不限制设备是否空闲
                .setRequiresCharging(false) // 不限制是否充电状态
                .build()
            // 调度任务
            jobScheduler.schedule(jobInfo)
        }
    }

    override fun onStartJob(params: JobParameters?): Boolean {
        // 重启服务
        LocationService.startService(this)
        // startService finishes its work synchronously, so returning false ends the job at once.
        // startService returns early if the recording flag is still set in this process.
        return false // false 表示任务已完成，不需要重新调度
    }

    /**
     * Returning false means a job cancelled by the system is not retried.
     */
    override fun onStopJob(params: JobParameters?): Boolean {
        // 任务被系统取消时调用
        return false
    }
}
