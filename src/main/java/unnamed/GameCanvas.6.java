package unnamed;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    public static GameCanvas instance = null; // 静态实例

    private static int callCountPrev = 0;
    public static final Font font = Font.getFont(0, 0, 8); // 基础字体
    /**
     * This is the row step for stacked text lines. Each line in the info box advances by this
     * amount.
     */
    public static final int lineHeight = font.getHeight() + 2; // 行高（字体高度+2像素间距）
    /**
     * This is the width of one CJK glyph in the base font. It is used to right-align two-character
     * labels.
     */
    public static final int cjkCharWidth = font.stringWidth("田");
    public static int screenWidth = 240;// 默认屏幕宽度
    public static int screenHeight = 320;// 默认屏幕高度

    public int state;

    private int[] buttonRect;// 主菜单按钮区域
    private int mode;// 当前焦点模式（1：类别按钮，2：装备列表）

    private String[] buttonLabels2;// 主菜单按钮标签
    private int confirmChoice;// 主菜单当前选中项

    private String[] itemNames;// 类别按钮名称
    private int category;// 当前选中的类别按钮
    private int cursorIndex;// 列表中当前选中行

    private int scrollIndex;// 列表滚动偏移（控制显示窗口）
    private int progressY;// 进度条当前值
    private boolean actionMenuOpen;// 操作菜单是否显示

    private String[] subButtons;// 操作菜单按钮标签
    private int actionMenuIndex;// 操作菜单当前选中项
    private boolean itemSelectMode;// 下拉菜单是否显示
    private int actionCount;// 下拉菜单当前选中项

    private Vector dropdownItems; // 下拉菜单项目
    private Vector entries; // 装备条目列表（Vector<EquipEntry>）
    private int[] infoBounds; // 信息区域（x, y, 宽, 高）

    private int[] panelBounds2; // 类别按钮面板区域
    private int[] subPanelBounds; // 装备列表面板区域
    private int[][] buttonPositions; // 类别按钮位置（[x,y]列表）
    private int[][] rowPositions; // 列表行位置（[x,y]列表）
    private int[] rowSize2; // 列表行尺寸（[width, height]）
    private int[] scrollBarBounds2; // 进度条滚动布局参数

    private int pageIndex;

    private Vector dialogLines; // 信息区域文本行（Vector<String>）

    private static Image digitImage; // 数字资源

    private Image backgroundImage; // 背景图片
    private Image[] buttonImages; // 按钮图片
    Image[] cardImages;// 卡牌图片
    static BitmapFont textRenderer;

    // 绘制装备栏界面
    private void drawMenu(Graphics g, int yOffset, int clipWidth) {
        // 绘制类别按钮面板
        drawPanelBox(g, yOffset, clipWidth, panelBounds2);

        // 绘制类别按钮
        for (int i = 0; i < buttonPositions.length; i++) {
            // 选中的按钮使用不同颜色底图
            if (category == i) {
                if (mode == 1) {
                    g.drawImage(buttonImages[2], yOffset + buttonPositions[i][0], clipWidth + buttonPositions[i][1], 0);
                } else {
                    g.drawImage(buttonImages[1], yOffset + buttonPositions[i][0], clipWidth + buttonPositions[i][1], 0);
                }
            } else {
                g.drawImage(buttonImages[0], yOffset + buttonPositions[i][0], clipWidth + buttonPositions[i][1], 0);
            }
            textRenderer.drawText(g, itemNames[i], yOffset + buttonPositions[i][0] + 6, clipWidth + buttonPositions[i][1] + 4, 0);
        }

        // 绘制装备列表面板
        drawPanelBox(g, yOffset, clipWidth, subPanelBounds);

        // 绘制装备列表项（装备名称和数量）
        for (int i = 0; i < rowPositions.length; i++) {
            Image cardImg;
            // cursorIndex is an absolute index into entries, while i is a visible slot, so the two
            // are compared through i + scrollIndex. The row is highlighted only while focus is on
            // the list (mode 2).
            if (cursorIndex == i + scrollIndex && mode == 2) {
                cardImg = cardImages[1]; // 选中行使用高亮卡牌背景
            } else {
                cardImg = cardImages[0]; // 普通行使用默认卡牌背景
            }
            // 绘制卡牌背景（分段绘制实现拉伸效果）
            int cardMiddleCount = (rowSize2[0] - 24) / 12; // 计算中间卡牌段数量
            for (int j = 0; j < cardMiddleCount; j++) {
                drawImageClipped(g, cardImg, 12, 0, 12, cardImg.getHeight(), yOffset + rowPositions[i][0] + 12 + j * 12, clipWidth + rowPositions[i][1], 0);
            }
            drawImageClipped(g, cardImg, 0, 0, 12, cardImg.getHeight(), yOffset + rowPositions[i][0], clipWidth + rowPositions[i][1], 0); // 左侧边框
            // Transform 2 is the mirror transform of drawRegion, so the left cap is flipped
            // horizontally to serve as the right cap.
            drawRegionClipped(g, cardImg, 0, 0, 12, cardImg.getHeight(), 2, yOffset + rowPositions[i][0] + rowSize2[0] - 12, clipWidth + rowPositions[i][1], 0); // 右侧边框

            // 绘制装备名称和数量（左对齐，垂直居中）
            if (i + scrollIndex < entries.size()) {
                EquipEntry entry = (EquipEntry) entries.elementAt(i + scrollIndex);
                g.setColor(0xFFFFFF); // 白色文字
                g.drawString(entry.equipment.name + "x" + entry.count,
                        yOffset + rowPositions[i][0] + 4,
                        clipWidth + rowPositions[i][1] + (rowSize2[1] - font.getHeight()) / 2 + 2,
                        0);
            }
        }

        // 绘制滚动进度条
        drawProgressBar(g, yOffset + scrollBarBounds2[0], clipWidth + scrollBarBounds2[1],
                scrollBarBounds2[2], scrollBarBounds2[3],
                entries.size() > 3 ? entries.size() : 3, progressY, scrollIndex);

        // 绘制信息区域
        drawShadowBox(g, yOffset, clipWidth, infoBounds);

        for (int i = 0; i < dialogLines.size(); i++) {
            String line = (String) dialogLines.elementAt(i);
            g.setColor(0xFFFFFF); // 白色文字
            g.drawString(line,
                    yOffset + infoBounds[0] + 5,
                    clipWidth + infoBounds[1] + 3 + i * lineHeight,
                    0);
        }

        // 绘制操作子菜单
        if (actionMenuOpen) {
            // This assumes cursorIndex - scrollIndex is a valid slot of rowPositions, meaning the
            // selected row must be on screen while a popup is open. The popup is offset 30 pixels
            // right and 10 pixels down from that row.
            int menuX = yOffset + rowPositions[cursorIndex - scrollIndex][0] + 30;
            int menuY = clipWidth + rowPositions[cursorIndex - scrollIndex][1] + 10;

            // 绘制子菜单背景框（圆角矩形）
            drawPopupBox(g, menuX, menuY, 44, 48);

            // 绘制子菜单选项（选中项使用高亮按钮）
            for (int j = 0; j < subButtons.length; j++) {
                if (actionMenuIndex == j) {
                    g.drawImage(buttonImages[2], menuX + 2, menuY + 2 + j * 22, 0); // 选中项底图
                } else {
                    g.drawImage(buttonImages[0], menuX + 2, menuY + 2 + j * 22, 0); // 普通项底图
                }
                textRenderer.drawText(g, subButtons[j], menuX + 2 + 6, menuY + 2 + j * 22 + 4, 0);
            }
        }

        // 绘制下拉菜单
        if (itemSelectMode) {
            // This uses the same anchor as the action menu, so both popups open at the selected
            // row.
            int menuX = yOffset + rowPositions[cursorIndex - scrollIndex][0] + 30;
            int menuY = clipWidth + rowPositions[cursorIndex - scrollIndex][1] + 10;

            // 绘制下拉菜单背景框
            drawPopupBox(g, menuX, menuY, 44, dropdownItems.size() * 22 + 4);

            // 绘制下拉菜单项
            for (int j = 0; j < dropdownItems.size(); j++) {
                if (actionCount == j) {
                    g.drawImage(buttonImages[2], menuX + 2, menuY + 2 + j * 22, 0); // 选中项底图
                } else {
                    g.drawImage(buttonImages[0], menuX + 2, menuY + 2 + j * 22, 0); // 普通项底图
                }

                textRenderer.drawText(g, (String) dropdownItems.elementAt(j), menuX + 2 + 6, menuY + 2 + j * 22 + 4, 0);
            }
        }
    }

    // 绘制标准面板框（边框+背景）
    private static void drawPanelBox(Graphics g, int hOffset, int vOffset, int[] bounds) {
        // 绘制外层高亮边框
        g.setColor(0x7AC8FF);
        // The inner fill below is inset by 2 pixels on each side, which leaves a 2-pixel light
        // border.
        g.fillRoundRect(hOffset + bounds[0], vOffset + bounds[1], bounds[2], bounds[3], 5, 5);

        // 绘制内层背景
        g.setColor(0x1184B6);
        g.fillRoundRect(hOffset + bounds[0] + 2, vOffset + bounds[1] + 2, bounds[2] - 4, bounds[3] - 4, 5, 5);
    }

    // 绘制信息框（用于文本显示区域）
    static void drawShadowBox(Graphics g, int hOffset, int vOffset, int[] bounds) {
        // 绘制外框
        g.setColor(0x0673B4);
        g.fillRoundRect(hOffset + bounds[0], vOffset + bounds[1], bounds[2], bounds[3], 5, 5);

        // 绘制背景
        g.setColor(0x002f49);
        g.fillRoundRect(hOffset + bounds[0] + 2, vOffset + bounds[1] + 2, bounds[2] - 4, bounds[3] - 4, 5, 5);
    }

    // 绘制弹出框（子菜单/下拉菜单背景）
    private static void drawPopupBox(Graphics g, int xPos, int yPos, int width, int height) {
        g.setColor(0x7AC8FF);
        g.fillRoundRect(xPos, yPos, width, height, 5, 5);
        g.setColor(0x1184B6);
        g.fillRoundRect(xPos + 2, yPos + 2, width - 4, height - 4, 5, 5);
    }

    private void drawBackground(Graphics g, int xPos, int yPos) {
        g.drawImage(this.backgroundImage, xPos, yPos, 0);
    }

    // 绘制按钮行（卡片样式）
    private void drawBarRow(Graphics g, int xPos, int yPos, int width, boolean selected) {
        Image cardImg;
        if (selected && mode == 1) {
            cardImg = cardImages[1]; // 选中行使用高亮卡牌背景
        } else {
            cardImg = cardImages[0]; // 普通行使用默认卡牌背景
        }
        // 绘制卡牌背景（分段绘制实现拉伸效果）
        int cardMiddleCount = (width - 24) / 12; // 计算中间卡牌段数量
        for (int j = 0; j < cardMiddleCount; j++) {
            drawImageClipped(g, cardImg, 12, 0, 12, cardImg.getHeight(), xPos + 12 + j * 12, yPos, 0);
        }
        drawImageClipped(g, cardImg, 0, 0, 12, cardImg.getHeight(), xPos, yPos, 0); // 左侧边框
        drawRegionClipped(g, cardImg, 0, 0, 12, cardImg.getHeight(), 2, xPos + width - 12, yPos, 0); // 右侧边框
    }

    private void drawButtons(Graphics g) {
        // The full screen is cleared because the per-tile drawing elsewhere changes the clip.
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0x1184B6);
        g.fillRect(0, 0, screenWidth, screenHeight);

        for (int i = 0; i < this.buttonLabels2.length; i++) {
            // 根据当前状态确定按钮底图
            drawBarRow(g,
                    this.buttonRect[0],
                    this.buttonRect[1] + ((this.buttonRect[3] + 12) * i),
                    this.buttonRect[2], i == this.confirmChoice);// 选中项使用高亮按钮

            g.setColor(0xFFFFFF); // 白色文本
            g.drawString(this.buttonLabels2[i],
                    this.buttonRect[0] + ((this.buttonRect[2] - this.font.stringWidth(this.buttonLabels2[i])) / 2),
                    this.buttonRect[1] + (this.buttonRect[3] + 12) * i + (this.buttonRect[3] - this.font.getHeight()) / 2 + 2,
                    0); // 水平居中
        }

        g.setColor(0xFFFFFF); // 白色文本
        g.drawString("确定", 5, screenHeight - lineHeight, 0);
        // The right-hand label is two CJK characters wide, so it is placed at two glyph widths
        // plus 5 pixels from the right edge.
        g.drawString("返回", screenWidth - (cjkCharWidth << 1) - 5, screenHeight - lineHeight, 0);
    }

    // 用数字图片绘制数值（extraNumber 不为 -1 时追加分隔符和第二个数值）
    public static void drawNumber(Graphics g, int xPos, int yPos, int number, int extraNumber) {
        char[] digits = String.valueOf(number).toCharArray();
        // 逐个绘制数字图片（每个数字10像素宽）
        for (int i = 0; i < digits.length; i++) {
            // Subtracting 48 ('0') gives the digit value. The digit image is a strip of 10-pixel
            // cells where digit d sits at x = d * 10.
            drawImageClipped(g, digitImage, (digits[i] - 48) * 10, 0, 10, 12, xPos + i * 10, yPos, 0);
        }

        // A value of -1 means only the first number is drawn.
        if (extraNumber != -1) {
            char[] extraDigits = String.valueOf(extraNumber).toCharArray();
            for (int i = 0; i < extraDigits.length; i++) {
                // The second number starts one cell after the first, leaving room for the
                // separator. For example, 12 and 345 put the digits at x..x+20, the separator at
                // x+20, and 345 from x+30.
                drawImageClipped(g, digitImage, (extraDigits[i] - 48) * 10, 0, 10, 12, xPos + 10 + digits.length * 10 + i * 10, yPos, 0);
            }
            // 绘制分隔符
            drawImageClipped(g, digitImage, 100, 0, 10, 12, xPos + digits.length * 10, yPos, 0);
        }
    }

    // 绘制垂直进度条
    static void drawProgressBar(Graphics g, int xPos, int yPos, int width, int height, int maxValue, int currentValue, int direction) {
        g.setColor(0x77CCFF);
        g.drawRect(xPos, yPos, width - 1, height - 1);

        // A maxValue of 0 draws just the outline, which avoids dividing by zero.
        if (maxValue != 0) {
            // The bar is proportional to currentValue. For example, with height 102, current 3 and
            // max 10, the bar is 100 * 3 / 10 = 30 pixels.
            int barHeight = (height - 2) * currentValue / maxValue;
            g.setColor(0x5BFF5B);
            // A value at or above the maximum fills the whole interior.
            if (maxValue <= currentValue) {
                g.fillRect(xPos + 1, yPos + 1, width - 2, height - 2);
            } else {
                // This branch runs only when maxValue > currentValue, so the divisor here is never
                // zero.
                g.fillRect(xPos + 1,
                        yPos + 1 + direction * ((height - 2) * (maxValue - currentValue) / maxValue) / (maxValue - currentValue),
                        width - 2, barHeight);
            }
        }
    }

    // 裁剪区域绘制图片（基于Graphics类的drawImage实现）
    public static void drawImageClipped(Graphics g, Image image, int x, int y, int width, int height, int anchorX, int anchorY, int anchor) {
        // The clip is saved here because it is narrowed to the drawn region below.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // Clipping to the target box and shifting the whole image by (-x, -y) makes only the
        // width-by-height region starting at (x, y) appear at the anchor.
        g.setClip(anchorX, anchorY, width, height);
        g.drawImage(image, anchorX - x, anchorY - y, 0);
        // 恢复原始裁剪区域
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // 绘制裁剪区域图片（基于Graphics类的drawRegion实现）
    public static void drawRegionClipped(Graphics g, Image image, int x, int y, int width, int height, int rotation, int anchorX, int anchorY, int anchor) {
        // Transform values above 7 are treated as no transform.
        if (rotation > 7) {
            rotation = 0;
        }

        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        // Transforms 4 to 7 are the ones in drawRegion that swap the axes, so the clip uses height
        // by width for them.
        if (rotation < 4) {
            g.setClip(anchorX, anchorY, width, height);
        } else {
            g.setClip(anchorX, anchorY, height, width);
        }
        g.drawRegion(image, x, y, width, height, rotation, anchorX, anchorY, anchor);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    // 绘制描边文本
    private static void drawOutlinedText(Graphics g, int outlineColor, int mainColor, String text, int xPos, int yPos, int anchor) {
        // 绘制黑色描边
        g.setColor(0);
        // Eight copies offset by one pixel in every direction, drawn in black, form the outline
        // behind the main text. All of them use top/horizontal-center anchoring.
        g.drawString(text, xPos - 1, yPos, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos + 1, yPos, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos, yPos - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos, yPos + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos - 1, yPos - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos + 1, yPos - 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos - 1, yPos + 1, Graphics.TOP | Graphics.HCENTER);
        g.drawString(text, xPos + 1, yPos + 1, Graphics.TOP | Graphics.HCENTER);

        // 绘制主文本
        g.setColor(outlineColor);
        g.drawString(text, xPos, yPos, Graphics.TOP | Graphics.HCENTER);
    }
}
