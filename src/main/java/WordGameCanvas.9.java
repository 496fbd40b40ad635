import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WordGameCanvas
extends FullCanvas
implements Runnable {
    public static int w_cursor;
    public static int w_newscore;
    public static int lastKey = -1;
    public static int vpos = -1;
    public static int[] keyBuffer = new int[256];
    public static int count;
    public static int w_answer;
    public static int w_index;
    public static boolean redraw;
    public static boolean page2;
    public static int w_frame;
    public static int w_temp;
    public static int w_flags;
    public static int ticks;
    public static boolean step;
    public static boolean headerDirty;
    public static boolean revealAll;
    public static boolean word;
    public static boolean showIntro;
    public static boolean buzzed;
    public static boolean boostNext;
    public static int[] counters;
    public static int textLength;
    public static int[] score;
    public static int[] totalScore;
    public static long timeTaken;
    public static long elapsed;
    public static String typed;
    public static String revealed;
    public static String display;
    public static boolean offer;
    public static boolean bonustarted;
    public static String[] userData;
    public static int stdegree;
    public static int player;
    public static int hero;
    public static String conundrumAnswer;
    public static String text;
    public static int scene;
    public static long timeLimit;
    public static boolean roundActive;
    public static int frame;
    public static boolean[] keyPressed;
    public static boolean[] keyReleased;
    public static boolean roundFlag;
    public static int currentCharPos;
    public static int[][] cells;
    public static int[][] positions;
    public static int border;
    public static int score2;
    public static int first;
    public static Random altRandom;
    public static int max;
    public static char lastChar;
    public static final char[][] spirit;
    public int mood;
    public int loop;
    public static Random rand;
    public int currentDegree = 1;
    public static int conundrumIndex;
    public String[] level;
    public String[] hintLinesA;
    public String[] hintLinesB;
    public static String letters;
    public static boolean background;
    public static int codeKey;
    public static Image image;
    public static Object[] icons;
    public static Object[][] section;
    public static Object[] boardSprites;
    public static Object[] bar;
    public static Object[] page;
    public static Object[] strb;
    public static Object[] in;
    public static Object[] number;
    public static final int[] menuItems;
    public static final int[] sections;
    public static int menuIndex;
    public static boolean gameStart;
    public static boolean active;
    public static String temp;
    public static boolean gamePaint;
    public static Graphics canvas;
    public static boolean menuPainted;
    public static int canvas2;
    public static String[] strings;
    public static String[] conundrums;
    public static String[] tag3;
    public boolean debugOverlay = false;
    public static Sound style;

    private static int rand(int val) {
        return Math.abs(rand.nextInt()) % val;
    }

    private static int getLevel() {
        char c = '\u0000';
        int n = rand(100) + 1;
        if (WordGameCanvas.player == 1) {
            if (n < Integer.parseInt(tag3[31])) {
                c = '\u0003';
            } else if (n < Integer.parseInt(tag3[35])) {
                c = '\u0004';
            } else if (n < Integer.parseInt(tag3[39])) {
                c = '\u0005';
            }
        } else if (WordGameCanvas.player == 2) {
            if (n < Integer.parseInt(tag3[32])) {
                c = '\u0003';
            } else if (n < Integer.parseInt(tag3[36])) {
                c = '\u0004';
            } else if (n < Integer.parseInt(tag3[40])) {
                c = '\u0005';
            }
        } else if (WordGameCanvas.player == 3) {
            if (n < Integer.parseInt(tag3[33])) {
                c = '\u0003';
            } else if (n < Integer.parseInt(tag3[37])) {
                c = '\u0004';
            } else if (n < Integer.parseInt(tag3[41])) {
                c = '\u0005';
            }
        } else if (WordGameCanvas.player == 4) {
            if (n < Integer.parseInt(tag3[34])) {
                c = '\u0003';
            } else if (n < Integer.parseInt(tag3[38])) {
                c = '\u0004';
            } else if (n < Integer.parseInt(tag3[42])) {
                c = '\u0005';
            }
        }
        return c != '\u0000' ? c : '\u0003';
    }

    private static String getRandomString() {
        int index;
        WordGameCanvas.conundrumIndex = index = WordGameCanvas.randomNumber(0, 149);
        WordGameCanvas.conundrumAnswer = conundrums[index * 2 + 1];
        return conundrums[index * 2];
    }

    private boolean checkCorrect(int n, String string) {
        int n3;
        int n4;
        if (string.length() == 2) {
            n4 = this.level.length;
            n3 = 0;
            while (n3 < n4) {
                if (WordGameCanvas.check(string, this.level[n3])) {
                    if (this.level[n3].indexOf("7") >= 0) {
                        WordGameCanvas.word = true;
                    }
                    return true;
                }
                ++n3;
            }
            return false;
        }
        if (string.length() == 3) {
            n4 = this.hintLinesA.length;
            n3 = 0;
            while (n3 < n4) {
                if (WordGameCanvas.check(string, this.hintLinesA[n3])) {
                    if (this.hintLinesA[n3].indexOf("7") >= 0) {
                        WordGameCanvas.word = true;
                    }
                    return true;
                }
                ++n3;
            }
            return false;
        }
        n4 = this.hintLinesB.length;
        n3 = 0;
        while (n3 < n4) {
            if (WordGameCanvas.check(string, this.hintLinesB[n3])) {
                if (this.hintLinesB[n3].indexOf("7") >= 0) {
                    WordGameCanvas.word = true;
                }
                return true;
            }
            ++n3;
        }
        return false;
    }

    private static String[] list() {
        String[] lines = new String[298];
        byte[] data = getData("/conundrum", 0);
        clearIndex();
        int n = 0;
        StringBuffer stringBuffer = new StringBuffer();
        int n2 = 0;
        while (n2 < data.length) {
            int n3 = data[n2];
            if (n3 == 10) {
                lines[n] = stringBuffer.toString().trim();
                stringBuffer.delete(0, stringBuffer.capacity());
                ++n;
            } else {
                stringBuffer.append((char)n3);
            }
            ++n2;
        }
        lines[n] = stringBuffer.toString().trim();
        stringBuffer.delete(0, stringBuffer.capacity());
        return lines;
    }

    private static String[] load(int n) {
        String string = "";
        int n2 = 0;
        if (n < 21) {
            string = "/di1";
            n2 = n;
        } else if (n < 41) {
            string = "/di2";
            n2 = n - 22 + 1;
        } else if (n < 61) {
            string = "/di3";
            n2 = n - 42 + 1;
        } else if (n < 81) {
            string = "/di4";
            n2 = n - 62 + 1;
        } else if (n <= 100) {
            string = "/di5";
            n2 = n - 82 + 1;
        }
        byte[] data = getData(string, n2);
        clearIndex();
        int n3 = 0;
        String[] lines = new String[1000];
        StringBuffer stringBuffer = new StringBuffer();
        int n4 = 0;
        while (n4 < data.length) {
            int n5 = data[n4];
            if (n5 == 10) {
                lines[n3] = stringBuffer.toString().trim();
                stringBuffer.delete(0, stringBuffer.capacity());
                ++n3;
            } else {
                stringBuffer.append((char)n5);
            }
            ++n4;
        }
        lines[n3] = stringBuffer.toString().trim();
        stringBuffer.delete(0, stringBuffer.capacity());
        String[] result = new String[n3 + 1];
        int n6 = 0;
        while (n6 <= n3) {
            result[n6] = lines[n6];
            ++n6;
        }
        return result;
    }

    private static char[] shuffle(String string, int n) {
        char[] chars = string.toCharArray();
        int n2 = n;
        while (n > 1) {
            n2 = WordGameCanvas.rand(n - 1);
            char c = chars[n2];
            chars[n2] = chars[n - 1];
            chars[n - 1] = c;
            --n;
        }
        return chars;
    }

    private String getHint(int n, String string, String[] words) {
        int n2 = 0;
        int n3 = 0;
        int n4 = 0;
        int n5 = 0;
        if (Integer.parseInt(tag3[60 + WordGameCanvas.stdegree]) == 3) {
            n4 = 10;
        } else if (Integer.parseInt(tag3[60 + WordGameCanvas.stdegree]) == 4) {
            n4 = 20;
        }
        if (WordGameCanvas.bonustarted) {
            n4 -= 10;
            WordGameCanvas.bonustarted = false;
        }
        if (WordGameCanvas.offer) {
            n4 += 10;
            WordGameCanvas.offer = false;
        }
        int n6 = rand(100) + 1;
        if (n == 1 ? n6 < Integer.parseInt(tag3[1]) + n4 : n == 2 ? n6 < Integer.parseInt(tag3[2]) + n4 : n == 3 ? n6 < Integer.parseInt(tag3[3]) + n4 : n == 4 && n6 < Integer.parseInt(tag3[4]) + n4) {
            n5 = 1;
        }
        int n7 = rand(100) + 1;
        WordGameCanvas.display = getSpell(string.length(), string, words);
        if (n5 != 0) {
            if (n == 1) {
                if (n7 < Integer.parseInt(tag3[5])) {
                    n2 = 0;
                } else if (n7 < Integer.parseInt(tag3[9])) {
                    n2 = 1;
                } else {
                    n2 = 2;
                }
            } else if (n == 2) {
                if (n7 < Integer.parseInt(tag3[6])) {
                    n2 = 0;
                } else if (n7 < Integer.parseInt(tag3[10])) {
                    n2 = 1;
                } else {
                    n2 = 2;
                }
            } else if (n == 3) {
                if (n7 < Integer.parseInt(tag3[7])) {
                    n2 = 0;
                } else if (n7 < Integer.parseInt(tag3[11])) {
                    n2 = 1;
                } else {
                    n2 = 2;
                }
            } else if (n == 4) {
                if (n7 < Integer.parseInt(tag3[8])) {
                    n2 = 0;
                } else if (n7 < Integer.parseInt(tag3[12])) {
                    n2 = 1;
                } else {
                    n2 = 2;
                }
            }
            if (string.length() <= 4) {
                WordGameCanvas.display = WordGameCanvas.getSpell(6, string, words);
                return WordGameCanvas.getSpell(6, string, words);
            }
            if (n2 == 0) {
                return WordGameCanvas.getSpell(string.length(), string, words);
            }
            if (n2 == 1) {
                return WordGameCanvas.getSpell(string.length() - 1, string, words);
            }
            if (n2 == 2) {
                n3 = 9 - string.length() + 1;
                n3 = WordGameCanvas.rand(n3);
                return WordGameCanvas.getSpell(string.length() + n3, string, words);
            }
            return string;
        }
        return String.valueOf(WordGameCanvas.shuffle(WordGameCanvas.getSpell(4, string, words), 4));
    }

    private static String getSpell(int n, String string, String[] words) {
        int n5 = WordGameCanvas.rand(100);
        int n6 = words.length - 1;
        while (n6 > 0) {
            if (words[n6].length() >= n + 1) {
                String string3 = words[n6].substring(0, n + 1);
                if (Character.isDigit(string3.charAt(string3.length() - 1)) && !Character.isDigit(string3.charAt(string3.length() - 2))) {
                    if (!string3.substring(0, string3.length() - 1).equals(string)) {
                        return string3.substring(0, string3.length() - 1);
                    }
                    if (n5 > 90) {
                        return string3.substring(0, string3.length() - 1);
                    }
                }
            } else {
                String string2 = "";
                int n2 = 0;
                while (n2 < words[n6].length()) {
                    if (Character.isDigit(words[n6].charAt(n2))) {
                        return string2;
                    }
                    string2 = new StringBuffer().append(string2).append(words[n6].charAt(n2)).toString();
                    ++n2;
                }
            }
            --n6;
        }
        return WordGameCanvas.lefttrim(words[WordGameCanvas.rand(words.length - 1)]);
    }

    private static boolean vowel(char c) {
        if (c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u') {
            return true;
        }
        return false;
    }

    private static String lefttrim(String string) {
        int n = string.length() - 1;
        while (n > 1) {
            if (Character.isDigit(string.charAt(n)) && !Character.isDigit(string.charAt(n - 1))) {
                return string.substring(0, n);
            }
            --n;
        }
        return "NOTPOSSIBLE";
    }

    private static boolean check(String string, String string2) {
        if (string.length() < string2.length() && string2.startsWith(string) && Character.isDigit(string2.charAt(string.length()))) {
            return true;
        }
        return false;
    }

    private static int getTime() {
        int n = rand(100) + 1;
        if (n < Integer.parseInt(tag3[52])) {
            return Integer.parseInt(tag3[46]);
        }
        if (n < Integer.parseInt(tag3[53])) {
            return Integer.parseInt(tag3[47]);
        }
        if (n < Integer.parseInt(tag3[54])) {
            return Integer.parseInt(tag3[48]);
        }
        if (n < Integer.parseInt(tag3[55])) {
            return Integer.parseInt(tag3[49]);
        }
        if (n < Integer.parseInt(tag3[56])) {
            return Integer.parseInt(tag3[50]);
        }
        return 8;
    }

    private static boolean receive() {
        int n = rand(100) + 1;
        if (n < Integer.parseInt(tag3[45])) {
            return true;
        }
        return false;
    }

    private void mainmenu() {
        ++WordGameCanvas.frame;
        if (WordGameCanvas.frame < 21) {
            if (WordGameCanvas.frame % 4 < 2) {
                WordGameCanvas.setFontIndex(in, 0);
                WordGameCanvas.drawString(in, strings[278], 64, 46, 17);
                WordGameCanvas.drawString(in, strings[263], 64, 66, 17);
            } else {
                WordGameCanvas.drawBackdrop(false);
            }
        } else {
            score2 += 602;
            WordGameCanvas.submitScore(temp, totalScore[0], score2);
            WordGameCanvas.resetSaveData(false);
            score2 = 0;
            WordGameCanvas.syncPlayerStatus(true);
            WordGameCanvas.loadResourceIndex("/i");
            int n = 0;
            while (n < 9) {
                WordGameCanvas.section[n] = WordGameCanvas.loadResources();
                WordGameCanvas.loadLevel(WordGameCanvas.section[n], WordGameCanvas.getResourceEntry(WordGameCanvas.sections[n]), 0);
                ++n;
            }
            WordGameCanvas.clearIndex();
            if (!gamePaint) {
                try {
                    if (image == null) {
                        image = Image.createImage("/NEW.png");
                    }
                } catch (Exception exception) {
                    // empty catch block
                }
            }
            WordGameCanvas.changeScreen(23);
            WordGameCanvas.active = false;
        }
    }

    private static void drawMenu() {
        WordGameCanvas.drawMenuBackground(0);
        WordGameCanvas.redraw = true;
        WordGameCanvas.step = true;
        int n = 0;
        while (n < WordGameCanvas.menuItems.length) {
            String string = strings[WordGameCanvas.menuItems[n]];
            if (n == WordGameCanvas.menuIndex) {
                WordGameCanvas.setFontIndex(in, 3);
                // highlight bar behind the selected entry
                WordGameCanvas.canvas.setColor(255, 255, 255);
                WordGameCanvas.canvas.fillRect(0, 40 + n * 15 - (((byte[]) in[6])[0] & 0xff) / 2 - 1, 128, (((byte[]) in[6])[0] & 0xff) + 2);
            } else {
                WordGameCanvas.setFontIndex(in, 0);
            }
            WordGameCanvas.drawText(in, WordGameCanvas.canvas, string, 64, 40 + n * 15, 3);
            WordGameCanvas.setFontIndex(in, 0);
            ++n;
        }
        WordGameCanvas.drawSoftKeys(211, 206);
        WordGameCanvas.menuPainted = true;
    }

    private static void validate() {
        if (WordGameCanvas.codeKey == 56) {
            WordGameCanvas.score[0] = 10;
            WordGameCanvas.score[1] = 7;
            WordGameCanvas.totalScore[0] += WordGameCanvas.score[0];
            WordGameCanvas.totalScore[1] += WordGameCanvas.score[1];
            WordGameCanvas.changeScreen(60);
        } else if (WordGameCanvas.codeKey == 63) {
            WordGameCanvas.score[0] = 10;
            WordGameCanvas.score[1] = 7;
            WordGameCanvas.totalScore[0] += WordGameCanvas.score[0];
            WordGameCanvas.totalScore[1] += WordGameCanvas.score[1];
            WordGameCanvas.changeScreen(60);
        } else if (WordGameCanvas.codeKey == 73 || WordGameCanvas.codeKey == 75 || WordGameCanvas.codeKey == 74) {
            WordGameCanvas.score[0] = 10;
            WordGameCanvas.score[1] = 0;
            WordGameCanvas.totalScore[0] += WordGameCanvas.score[0];
            WordGameCanvas.totalScore[1] += WordGameCanvas.score[1];
            WordGameCanvas.changeScreen(60);
        }
    }

    private void gamplay() {
        if (WordGameCanvas.headerDirty) {
            WordGameCanvas.fillBand(28, 16711620);
            WordGameCanvas.headerDirty = false;
        }
        if (WordGameCanvas.step) {
            WordGameCanvas.drawFrame(WordGameCanvas.boardSprites, WordGameCanvas.canvas, 1, 64, 64, 0);
            WordGameCanvas.drawScreen(0);
            WordGameCanvas.setFontIndex(WordGameCanvas.number, 0);
            this.drawBanner(3);
            WordGameCanvas.max = 3;
            WordGameCanvas.drawFrame(WordGameCanvas.icons, WordGameCanvas.canvas, 2, 2, 2, 0);
            if (!WordGameCanvas.redraw) {
                WordGameCanvas.roundFlag = false;
                WordGameCanvas.timeTaken = System.currentTimeMillis();
                WordGameCanvas.elapsed = System.currentTimeMillis() - WordGameCanvas.timeTaken;
                WordGameCanvas.timeLimit = 0L;
                WordGameCanvas.scene = 0;
                WordGameCanvas.currentCharPos = WordGameCanvas.rand(4);
            } else {
                WordGameCanvas.timeTaken = System.currentTimeMillis() - WordGameCanvas.elapsed;
            }
            WordGameCanvas.drawSoftKeys(203, 208);
            WordGameCanvas.step = false;
        }
        WordGameCanvas.canvas.setClip(24, 1, 102, 26);
        WordGameCanvas.fillBand(28, 16711620);
        WordGameCanvas.canvas.setClip(0, 0, 128, 128);
        if (WordGameCanvas.scene < 1) {
            this.setMessage(strings[286], 24);
            WordGameCanvas.setFontIndex(WordGameCanvas.strb, 2);
            WordGameCanvas.drawBytes(WordGameCanvas.strb, new StringBuffer().append("< ").append(4 - WordGameCanvas.currentCharPos).append(" >").toString().getBytes(), 70, 2 + 2 * WordGameCanvas.canvas2 + 15, 17);
        } else if (this.currentDegree == 1) {
            this.setMessage(new StringBuffer().append(strings[287]).append(this.currentDegree).append(strings[288]).append(strings[289]).toString(), 24);
        } else {
            this.setMessage(new StringBuffer().append(strings[287]).append(this.currentDegree).append(strings[288]).append("S").append(strings[289]).toString(), 24);
        }
        WordGameCanvas.textLength = WordGameCanvas.text.length();
        this.paintMessage();
        WordGameCanvas.redraw = false;
    }

    private void handleKey(int n) {
        if (n == 5 || n == 15) {
            if (WordGameCanvas.scene < 1) {
                WordGameCanvas.playSound(14);
                --WordGameCanvas.currentCharPos;
                if (WordGameCanvas.currentCharPos < 0) {
                    WordGameCanvas.currentCharPos = 3;
                }
            }
        } else if (n == 7 || n == 16) {
            if (WordGameCanvas.scene < 1) {
                WordGameCanvas.playSound(14);
                ++WordGameCanvas.currentCharPos;
                if (WordGameCanvas.currentCharPos > 3) {
                    WordGameCanvas.currentCharPos = 0;
                }
            }
        } else if (n == 6 || n == 18 || n == 17) {
            if (WordGameCanvas.scene < 1) {
                this.currentDegree = 4 - WordGameCanvas.currentCharPos;
                WordGameCanvas.scene = 1;
                return;
            }
            WordGameCanvas.resetBoard();
            this.nextTarget();
            if (WordGameCanvas.gameStart && WordGameCanvas.showIntro) {
                WordGameCanvas.changeScreen(80);
                WordGameCanvas.showIntro = false;
            } else if (!WordGameCanvas.gameStart && WordGameCanvas.player == 1) {
                WordGameCanvas.changeScreen(80);
            } else {
                WordGameCanvas.changeScreen(55);
            }
            WordGameCanvas.scene = -1;
            WordGameCanvas.step = false;
            WordGameCanvas.counters[2] = 0;
        }
    }

    private void playConundrum() {
        int n;
        if (WordGameCanvas.step) {
            WordGameCanvas.drawScreen(0);
            WordGameCanvas.canvas.setColor(8589000);
            WordGameCanvas.canvas.fillRect(3, 61, 125, WordGameCanvas.getTileFlags(WordGameCanvas.page, 11));
            WordGameCanvas.drawFrame(WordGameCanvas.page, WordGameCanvas.canvas, 11, 64, 61, 0);
            WordGameCanvas.timeTaken = System.currentTimeMillis();
            WordGameCanvas.setFontIndex(WordGameCanvas.in, 0);
            if (!WordGameCanvas.buzzed) {
                WordGameCanvas.drawFrame(WordGameCanvas.boardSprites, WordGameCanvas.canvas, 20, 64, 61, 0);
            }
            if (!WordGameCanvas.boostNext) {
                WordGameCanvas.drawFrame(WordGameCanvas.boardSprites, WordGameCanvas.canvas, 22, 64, 61, 0);
            }
            WordGameCanvas.setFontIndex(WordGameCanvas.number, 0);
            n = 0;
            while (n < 9) {
                WordGameCanvas.drawFrame(WordGameCanvas.bar, WordGameCanvas.canvas, 10, 5 + n * (WordGameCanvas.getTileWidth(WordGameCanvas.bar, 10) - 1), 90, 0);
                WordGameCanvas.drawString(WordGameCanvas.number, new StringBuffer().append("").append(WordGameCanvas.letters.charAt(n)).toString().toUpperCase(), 5 + n * (WordGameCanvas.getTileWidth(WordGameCanvas.bar, 10) - 1) + (WordGameCanvas.getTileWidth(WordGameCanvas.bar, 10) >> 1), 90 + (WordGameCanvas.textHeight(WordGameCanvas.bar, 10) >> 1), 3);
                ++n;
            }
            if (!WordGameCanvas.redraw) {
                WordGameCanvas.boostNext = false;
                WordGameCanvas.timeLimit = WordGameCanvas.getTime();
            }
            WordGameCanvas.step = false;
        }
        if (!WordGameCanvas.buzzed && !WordGameCanvas.boostNext) {
            // blink the prompt line
            if (WordGameCanvas.ticks % 9 > 5) {
                WordGameCanvas.canvas.setClip(0, 28 - WordGameCanvas.getLineHeight(WordGameCanvas.in, 1) - 20, 128, WordGameCanvas.getLineHeight(WordGameCanvas.in, 1) + 4);
                WordGameCanvas.drawScreen(0);
                WordGameCanvas.canvas.setClip(0, 0, 128, 128);
            } else {
                WordGameCanvas.setFontIndex(WordGameCanvas.in, 3);
                WordGameCanvas.drawString(WordGameCanvas.in, strings[49], 64, 9, 33);
            }
        }
        if (WordGameCanvas.buzzed) {
            WordGameCanvas.canvas.setClip(0, 0, 128, 28);
            WordGameCanvas.drawScreen(0);
            WordGameCanvas.canvas.setClip(0, 0, 128, 128);
            WordGameCanvas.drawFrame(WordGameCanvas.boardSprites, WordGameCanvas.canvas, 3, 64, 61, 0);
            WordGameCanvas.drawAnimatedFrame(WordGameCanvas.boardSprites, 3, WordGameCanvas.canvas, 64, 61, true);
            n = 0;
            while (n < 9) {
                WordGameCanvas.drawFrame(WordGameCanvas.bar, WordGameCanvas.canvas, 10, 5 + n * (WordGameCanvas.getTileWidth(WordGameCanvas.bar, 10) - 1), 90, 0);
                WordGameCanvas.drawString(WordGameCanvas.number, new StringBuffer().append("").append(WordGameCanvas.letters.charAt(n)).toString().toUpperCase(), 5 + n * (WordGameCanvas.getTileWidth(WordGameCanvas.bar, 10) - 1) + (WordGameCanvas.getTileWidth(WordGameCanvas.bar, 10) >> 1), 90 + (WordGameCanvas.textHeight(WordGameCanvas.bar, 10) >> 1), 3);
                ++n;
            }
            ++WordGameCanvas.frame;
        }
        if (WordGameCanvas.boostNext) {
            if (WordGameCanvas.frame == 0) {
                WordGameCanvas.stopSound();
                WordGameCanvas.playSound(8);
            }
            WordGameCanvas.canvas.setClip(0, 0, 128, 28);
            WordGameCanvas.drawScreen(0);
            WordGameCanvas.canvas.setClip(0, 0, 128, 128);
            WordGameCanvas.drawAnimatedFrame(WordGameCanvas.boardSprites, 4, WordGameCanvas.canvas, 64, 61, true);
            ++WordGameCanvas.frame;
        }
        if (WordGameCanvas.frame > 12) {
            if (WordGameCanvas.buzzed) {
                WordGameCanvas.changeScreen(64);
                WordGameCanvas.frame = 0;
                WordGameCanvas.scene = 0;
                WordGameCanvas.step = true;
                WordGameCanvas.headerDirty = false;
                WordGameCanvas.roundActive = false;
            } else if (WordGameCanvas.boostNext) {
                WordGameCanvas.revealAll = WordGameCanvas.receive();
                if (WordGameCanvas.revealAll) {
                    WordGameCanvas.typed = "";
                    WordGameCanvas.revealed = WordGameCanvas.conundrumAnswer;
                    WordGameCanvas.score[1] = 10;
                } else {
                    WordGameCanvas.typed = "";
                    WordGameCanvas.revealed = WordGameCanvas.conundrumAnswer.substring(WordGameCanvas.conundrumAnswer.length() - 2);
                    WordGameCanvas.score[0] = 0;
                }
                WordGameCanvas.changeScreen(65);
                WordGameCanvas.scene = 0;
                WordGameCanvas.counters[2] = 0;
                WordGameCanvas.timeLimit = 0L;
                WordGameCanvas.step = true;
            }
        }
        if (!WordGameCanvas.buzzed && (System.currentTimeMillis() - WordGameCanvas.timeTaken) / 1000L > WordGameCanvas.timeLimit) {
            WordGameCanvas.boostNext = true;
        }
        WordGameCanvas.drawSoftKeys(210, 208);
        if (WordGameCanvas.redraw) {
            WordGameCanvas.redraw = false;
        }
    }

    private static void handleConundrumKey(int n) {
        if (!WordGameCanvas.boostNext && !WordGameCanvas.buzzed && (n == 6 || n == 17)) {
            WordGameCanvas.buzzed = true;
            WordGameCanvas.stopSound();
            WordGameCanvas.playSound(8);
        }
    }

    public final void paint(Graphics graphics) {
        canvas = graphics;
        if (this.debugOverlay) {
            graphics.setColor(16711680);
            graphics.drawString("C", 10, 10, 20);
        }
        if (WordGameCanvas.page2) {
            WordGameCanvas.background = false;
        }
        WordGameCanvas.menuPainted = false;
        this.runScene();
        if (!WordGameCanvas.background) {
            WordGameCanvas.page2 = false;
            WordGameCanvas.background = true;
        }
    }
}
