package com.garnedor.hussar.maven;

import com.garnedor.hussar.core.qr.QRCodeUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.xml.bind.DatatypeConverter;

public class UI {
    private String jsonString = "";
    private JTextField titleField;
    private int windowHeight;
    private JFrame frame;
    private int windowWidth;

    private static final int designWidth = 996;
    private static final int designHeight = 750;
    private double scale;
    private static BufferedImage iconImage = null;

    public void Entry() {
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                try {
                    frame.setVisible(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        while (true) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
            }
        }
    }

    public static void main(String[] args) {
        UI ui = new UI(MavenCoordTable.decodeString(""));
        ui.Entry();
    }

    /**
     * Create the application.
     */
    public UI(String jsonString) {
        this.jsonString = jsonString;
        computeScale();
        buildComponents();
    }

    private void buildComponents() {
        //图标设置
        byte[] decodedImg = DatatypeConverter.parseBase64Binary(MavenCoordTable.decodeString(""));
        try {
            iconImage = ImageIO.read(new ByteArrayInputStream(decodedImg));
        } catch (IOException e) {
            e.printStackTrace();
        }

        frame = new JFrame();
        frame.setResizable(true);
        frame.setIconImage(iconImage);
        frame.setTitle(MavenCoordTable.decodeString(""));
        frame.setType(Window.Type.UTILITY);
        frame.getContentPane().setBackground(new Color(30, 60, 114));
        frame.setSize(windowWidth, windowHeight);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().setLayout(null);
        frame.setLocationRelativeTo(null);
        frame.setAlwaysOnTop(true);
        frame.setMinimumSize(new Dimension(scaled(600), scaled(450)));

        //标题
        titleField = new JTextField();
        titleField.setBounds(0, 0, windowWidth, scaled(45));
        titleField.setHorizontalAlignment(SwingConstants.CENTER);
        titleField.setBackground(new Color(30, 60, 114));
        titleField.setForeground(new Color(255, 255, 255));
        titleField.setEditable(false);
        titleField.setText(MavenCoordTable.decodeString(""));
        titleField.setFont(new Font(MavenCoordTable.decodeString(""), Font.BOLD, scaled(20)));
        frame.getContentPane().add(titleField);
        titleField.setColumns(10);

        //文字
        JTextArea textArea = new JTextArea();
        textArea.setBounds(0, scaled(100), windowWidth, scaled(251));
        textArea.setEditable(false);
        textArea.setFont(new Font(MavenCoordTable.decodeString(""), Font.PLAIN, scaled(20)));
        textArea.setBackground(new Color(30, 60, 114));
        textArea.setForeground(new Color(255, 255, 255));
        textArea.setMargin(new Insets(scaled(10), scaled(20), scaled(10), scaled(20)));
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setText(MavenCoordTable.decodeString(""));
        frame.getContentPane().add(textArea);

        //QR码
        int qrSize = scaled(249);
        BufferedImage qrCode = QRCodeUtil.getBufferedImage(getJsonString(), qrSize,
                QRCodeUtil.BaseToInputStream(MavenCoordTable.decodeString("")));
        JButton button = new JButton(new ImageIcon(qrCode));
        button.setBackground(new Color(30, 60, 114));
        button.setBounds(scaled(373), scaled(385), qrSize, qrSize);
        button.setBorderPainted(false);
        button.setFocusPainted(false);
        button.setContentAreaFilled(false);
        frame.getContentPane().add(button);
    }

    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }

    /**
     * Create the application.
     */
    public UI() {
        computeScale();
        buildComponents();
    }

    public String getJsonString() {
        return jsonString;
    }

    private int scaled(int value) {
        return (int)(value * scale);
    }

    private void computeScale() {
        Dimension sd = Toolkit.getDefaultToolkit().getScreenSize();
        //自适应
        scale = Math.min(sd.getWidth() * 0.5 / designWidth, sd.getHeight() * 0.5 / designHeight);
        //最小0.7
        scale = Math.max(scale, 0.7);
        windowWidth = (int)(designWidth * scale);
        windowHeight = (int)(designHeight * scale);
    }
}
