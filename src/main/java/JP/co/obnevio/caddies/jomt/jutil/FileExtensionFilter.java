/*
 * Decides which files a file dialog lists, by the lowercased file-name suffix. Every flag starts
 * false, so a new filter rejects every file until setters turn types on; setProjectFiles and
 * setImageFiles switch several flags at once. In accept, the edition from SystemSettings picks
 * which project-file types count, and the remaining types are then checked one by one, each behind
 * its own flag.
 */
package JP.co.obnevio.caddies.jomt.jutil;

import JP.co.obnevio.caddies.jomt.jmodel.Project;
import JP.co.obnevio.caddies.jomt.jsystem.SystemSettings;

import java.io.File;
import java.io.FilenameFilter;

/**
 * 拡張子によってファイルを絞り込むフィルタです。<br>
 * フィルタ条件の変更時はsetXxxEnabledメソッドを使用します。
 *
 */
public class FileExtensionFilter implements FilenameFilter {

    /**
     * アスタファイルを見せるかどうか。<br>
     */
    private boolean astaEnabled = false;

    /**
     * ジュードファイルを見せるかどうか。<br>
     */
    private boolean projectEnabled = false;

    /**
     * juthファイルを見せるかどうか。<br>
     */
    private boolean juthEnabled = false;

    /**
     * rtfファイルを見せるかどうか。<br>
     */
    private boolean rtfEnabled = false;

    /**
     * pngファイルを見せるかどうか。<br>
     */
    private boolean pngEnabled = false;

    /**
     * jpegファイルを見せるかどうか。<br>
     */
    private boolean jpegEnabled = false;

    /**
     * gifファイルを見せるかどうか。<br>
     */
    private boolean gifEnabled = false;

    /**
     * emfファイルを見せるかどうか。<br>
     */
    private boolean emfEnabled = false;

    /**
     * svgファイルを見せるかどうか。<br>
     */
    private boolean svgEnabled = false;

    /**
     * propertiesファイルを見せるかどうか。<br>
     */
    private boolean propertiesEnabled = false;

    /**
     * プロジェクトに関するファイルを表示させるかを変更します。
     */
    public void setProjectFiles(boolean enabled){
        // いずれかが表示条件を満たしていれば表示する
        this.setAstaEnabled(enabled);
        // Sets all three project flags together, so a later single setter can still change just
        // one of them.
        this.setProjectEnabled(enabled);
        this.setJuthEnabled(enabled);
    }

    /**
     * 画像ファイルを表示させるかを変更します。
     */
    public void setImageFiles(boolean enabled){
        // いずれかが表示条件を満たしていれば表示する
        // emfファイルはここには加えない
        this.setJpegEnabled(enabled);
        // The emf and svg flags are left as they were, so image filtering never turns them on or
        // off.
        this.setPngEnabled(enabled);
        this.setGifEnabled(enabled);
    }

    /**
     * アスタファイルを見せるかどうか変更できます。
     */
    public void setAstaEnabled(boolean enabled){
        this.astaEnabled = enabled;
    }

    /**
     * ジュードファイルを見せるかどうか変更できます。
     */
    public void setProjectEnabled(boolean enabled){
        this.projectEnabled = enabled;
    }

    /**
     * juthファイルを見せるかどうか変更できます。
     */
    public void setJuthEnabled(boolean enabled){
        this.juthEnabled = enabled;
    }

    /**
     * rtfファイルを見せるかどうか変更できます。
     */
    public void setRtfEnabled(boolean enabled){
        this.rtfEnabled = enabled;
    }

    /**
     * pngファイルを見せるかどうか変更できます。
     */
    public void setPngEnabled(boolean enabled){
        this.pngEnabled = enabled;
    }

    /**
     * jpegファイルを見せるかどうか変更できます。
     */
    public void setJpegEnabled(boolean enabled){
        this.jpegEnabled = enabled;
    }

    /**
     * gifファイルを見せるかどうか変更できます。
     */
    public void setGifEnabled(boolean enabled){
        this.gifEnabled = enabled;
    }

    /**
     * emfファイルを見せるかどうか変更できます。
     */
    public void setEmfEnabled(boolean enabled){
        this.emfEnabled = enabled;
    }

    /**
     * svgファイルを見せるかどうか変更できます。
     */
    public void setSvgEnabled(boolean enabled){
        this.svgEnabled = enabled;
    }

    /**
     * propertiesファイルを見せるかどうか変更できます。
     */
    public void setPropertiesEnabled(boolean enabled){
        this.propertiesEnabled = enabled;
    }

    /**
     * Returns true as soon as one enabled type matches; the parent directory is never looked at.
     */
    @Override
    public boolean accept(File parent, String lowerCaseName) {
        // The parameter is lowercased again, so matching ignores case: "Photo.PNG" becomes
        // "photo.png" and matches ".png".
        String fileName = lowerCaseName.toLowerCase();
        // エディションが "T" の場合、プロジェクトファイルはjuthのみ判定する
        if(SystemSettings.getEdition().equals("T")){
            if(juthEnabled){
                if (fileName.endsWith(Project.FILE_EXTENTION_JUTH)) return true;
            }
        }else{
    		// ジュードファイルを表示してよいか。
    		boolean aBoth = projectEnabled && fileName.endsWith(Project.FILE_EXTENTION);
    		// juthファイルを表示してよいか。
    		boolean bBoth = juthEnabled && fileName.endsWith(Project.FILE_EXTENTION_JUTH);
    		// アスタファイルを表示してよいか。
    		boolean cBoth = astaEnabled && fileName.endsWith(Project.FILE_EXTENTION_ASTA);
    		// If no project type matches, the name still goes on to the checks below.
    		if(aBoth || bBoth || cBoth){
    			return true;
    		}
    	}

        // These checks run in every edition, whatever happened in the project-file branch.
        if(propertiesEnabled){
            if(fileName.endsWith(".properties")) return true;
        }

        if(rtfEnabled){
            if(fileName.endsWith(".rtf")) return true;
        }

        if(pngEnabled){
            if(fileName.endsWith(".png")) return true;
        }

        // One flag covers both spellings, so "a.jpg" and "a.jpeg" both pass.
        if(jpegEnabled){
            if(fileName.endsWith(".jpg")) return true;
            if(fileName.endsWith(".jpeg")) return true;
        }

        if(gifEnabled){
            if(fileName.endsWith(".gif")) return true;
        }

        if(emfEnabled){
            if(fileName.endsWith(".emf")) return true;
        }

        if(svgEnabled){
            if(fileName.endsWith(".svg")) return true;
        }

        // そのほかには可視化条件はない
        return false;
    }
}
