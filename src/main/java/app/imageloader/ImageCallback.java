package app.imageloader;

/**
 * ImageLoader中使用的回调接口
 *
 */
public interface ImageCallback {

    /**
     * 通过指定的requestId将ImageView绑定到当前的会话结点上
     * @param requestId
     */
    void bindRequest(int requestId);

    /**
     * 提交一个图片加载任务
     * @param task
     */
    void submitTask(ImageLoadTask task);
}
