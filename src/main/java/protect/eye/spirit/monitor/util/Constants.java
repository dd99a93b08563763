package protect.eye.spirit.monitor.util;

/**
 * The theme colour and the label texts of the preview screen (view/PreviewLayout).
 */
public class Constants
{
  /**
   * Public and not final, so any code can replace a text before the preview screen reads it.
   */
  public static String themeColor = "#31C7CE";
  public static String firstInfoLabel = "版本";
  public static String secondInfoLabel = "更新";
  public static String thirdInfoLabel = "下载";
  public static String fourthInfoLabel = "大小";
  public static String descriptionTitle = "简介";
  public static String gridLabel = "相关推荐";
  public static String captionText = "免费下载";
}
