package app.imageloader;

/**
 * 显示质量设置（目前不做任何处理）
 */
public class DisplayOptions {
}
