/*
 * Stand-in for the PDF engine's drawing of a visible signature, which this program does not
 * contain: it draws the appearance's parts as plain text and images, so the dialogs can show a
 * preview. It is not the engine's real rendering.
 */
package com.digisigner.api;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import unnamed.AppearancePartBase;
import unnamed.SettingsHolder;

public final class SignatureAppearanceRenderer {
    private SignatureAppearanceRenderer() {}

    /** Draws the appearance into an image of the given width and a third of it in height. */
    public static BufferedImage render(SettingsHolder appearance, String signerName, String distinguishedName,
                                       String reason, String location, int width) {
        int w = width > 0 ? width : 300;
        int h = Math.max(w / 3, 1);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        if (appearance.showLogo) {
            drawImage(g, appearance.logoFilename, 0, 0, w, h);
        }
        List<String> lines = new ArrayList<>();
        addLine(lines, appearance.showName, appearance.showLabels, "Signed by: ", signerName);
        addLine(lines, appearance.showDistinguishedName, appearance.showLabels, "DN: ", distinguishedName);
        addLine(lines, appearance.showDate, appearance.showLabels, "Date: ",
                DateFormat.getDateTimeInstance().format(new Date()));
        addLine(lines, appearance.showReason, appearance.showLabels, "Reason: ", reason);
        addLine(lines, appearance.showLocation, appearance.showLabels, "Location: ", location);

        AppearancePartBase left = appearance.getLeftPart();
        AppearancePartBase right = appearance.getRightPart();
        int leftWidth = !left.show ? 0 : right.show ? w / 2 : w;
        if (left.show) {
            drawPart(g, left, signerName, lines, 0, leftWidth, h);
        }
        if (right.show) {
            drawPart(g, right, signerName, lines, leftWidth, w - leftWidth, h);
        }
        if (appearance.showFrame) {
            g.setColor(Color.BLACK);
            g.drawRect(0, 0, w - 1, h - 1);
        }
        g.dispose();
        return image;
    }

    private static void addLine(List<String> lines, boolean show, boolean label, String labelText, String value) {
        if (show && value != null && !value.isEmpty()) {
            lines.add(label ? labelText + value : value);
        }
    }

    private static void drawPart(Graphics2D g, AppearancePartBase part, String signerName, List<String> lines,
                                 int x, int width, int height) {
        g.setColor(Color.BLACK);
        if (part.renderingMode == SignatureRenderingModeEnum.GRAPHIC) {
            drawImage(g, part.graphicFilename, x, 0, width, height);
        } else if (part.renderingMode == SignatureRenderingModeEnum.NAME) {
            g.setFont(font(part.fontFilename, height / 3f));
            g.drawString(signerName == null ? "" : signerName, x + 4, height / 2 + g.getFontMetrics().getAscent() / 3);
        } else {
            float size = Math.max(8f, Math.min(14f, height / (lines.size() + 1f)));
            g.setFont(font(part.fontFilename, size));
            int y = g.getFontMetrics().getAscent() + 2;
            for (String line : lines) {
                g.drawString(line, x + 4, y);
                y += g.getFontMetrics().getHeight();
            }
        }
    }

    private static Font font(String fontFilename, float size) {
        if (fontFilename != null) {
            int collectionEntry = fontFilename.toLowerCase().indexOf(".ttc,");
            String path = collectionEntry >= 0 ? fontFilename.substring(0, collectionEntry + 4) : fontFilename;
            try {
                return Font.createFont(Font.TRUETYPE_FONT, new File(path)).deriveFont(size);
            } catch (Exception e) {
                // falls back to the default font
            }
        }
        return new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(size));
    }

    /** Draws the image file scaled to fit the box, keeping its proportions; nothing if unreadable. */
    private static void drawImage(Graphics2D g, String filename, int x, int y, int width, int height) {
        try {
            Image source = filename == null ? null : ImageIO.read(new File(filename));
            if (source != null) {
                double scale = Math.min(width / (double) source.getWidth(null), height / (double) source.getHeight(null));
                g.drawImage(source, x, y, (int) (source.getWidth(null) * scale), (int) (source.getHeight(null) * scale), null);
            }
        } catch (Exception e) {
            // an unreadable image draws nothing
        }
    }
}
