/*
 * Wraps zip4j to build an archive from one path or several paths and to extract an archive into a
 * folder. Both zip methods delete an existing target file first, apply Deflate at level 5 and,
 * when a password is given, standard zip encryption, then return the target File. unzipFile
 * reports success as a boolean. Exceptions from zip4j are printed and turned into null or false
 * rather than thrown.
 */
package com.selrelix.appsewing.Uitilitys;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class ZipArchiver {
    /**
     * 压缩文件或文件夹
     * @param srcPath       源文件路径
     * @param zipPath       压缩后zip文件保存路径，为空时保存到源文件路径加 .zip
     * @param zipPassword   压缩密码，传入null表示不需要密码
     * @return 压缩后的zip文件，失败时返回null
     */
   public static File zipFile(String srcPath, String zipPath, String zipPassword) {

       // Returns null when srcPath is null, empty or names nothing on disk.
       File zipDir=null;
        if(isEmpty(srcPath))
            return zipDir;

        File srcFile = new File(srcPath);
        if(!srcFile.exists())
            return zipDir;

       //删除目标文件
       if(isEmpty(zipPath))
           zipPath=srcPath+".zip";

      // With no zipPath the archive sits beside the source, e.g. "/data/logs" becomes
      // "/data/logs.zip".
      zipDir=new File(zipPath);
       // An existing file at the target is removed first so the old archive's entries are not
       // kept; a directory of that name is left alone.
       if(zipDir.exists()&&zipDir.isFile()){
           deleteFile(zipDir);
       }

        try {
            ZipFile zipFile = new ZipFile(zipPath );
            //初始化参数
            ZipParameters parameters = new ZipParameters();
            //设置压缩方法：
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(5);

            //加密：
           if(zipPassword!=null) {
               // Any non-null password, even an empty one, turns on encryption.
               parameters.setEncryptFiles(true);
               parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
               parameters.setPassword(zipPassword);
           }
           //添加文件或目录
           if (srcFile.isDirectory())
               zipFile.addFolder(srcFile, parameters);
           else zipFile.addFile(srcFile, parameters);

            // The returned File is the target path itself.
            return zipDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 压缩多个文件、文件夹
     * @param srcPathArray 源文件路径
     * @param zipPath       压缩后的文件路径
     * @param zipPassword   压缩密码
     * @return 压缩后的zip文件，失败时返回null
     */

    public static File zipFiles(String[] srcPathArray, String zipPath, String zipPassword) {

        File zipDir=null;
        // A null or empty array or an empty zipPath returns null before anything is deleted.
        if(srcPathArray==null||srcPathArray.length==0||isEmpty(zipPath))
            return zipDir;

        //删除目标文件
        zipDir=new File(zipPath);
        if(zipDir.exists()&&zipDir.isFile()){
            deleteFile(zipDir);
        }

        try {
            //参数初始化
            ZipFile zipFile = new ZipFile(zipPath);
            ZipParameters parameters = new ZipParameters();
            parameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            parameters.setCompressionLevel(5);

            if(zipPassword!=null) {
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                parameters.setPassword(zipPassword);
            }

            //添加文件或文件夹
            File srcFile = null;
            // Null, empty and missing paths are skipped silently; each remaining file or folder is
            // added with the same parameters.
            for(String path:srcPathArray){
                if(isEmpty(path))
                    continue;

                srcFile=new File(path);
                if(!srcFile.exists()) continue;

           //添加文件或目录
           if (srcFile.isDirectory())
               zipFile.addFolder(srcFile, parameters);
           else zipFile.addFile(srcFile, parameters);
            }
            return zipDir;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 解压zip文件
     * @param zipFile
     * @param destPath  为空时默认解压到zip所在文件夹
     * @param zipPassword  密码可传入null
     * @return 是否解压成功
     */
    public static boolean unzipFile(File zipFile, String destPath, String zipPassword){
        // Returns false for null, a missing file, a directory, an invalid archive, or an encrypted
        // archive with no password, all before anything is extracted.
        if (zipFile == null) {
            return false;
        }

        if(!zipFile.exists()||zipFile.isDirectory()){
            return false;
        }

        try {
            ZipFile zip = new ZipFile(zipFile);
            if(!zip.isValidZipFile()){
                return false;
            }

            if (zip.isEncrypted()) {
                if(zipPassword==null){
                    return false;
                }
                zip.setPassword(zipPassword);
            }
            if(isEmpty(destPath)){
               // With no destPath the archive is extracted into its own folder.
               destPath=zipFile.getParent();
            }

            File zipFolder=new File(destPath);
            // Creates the destination folders when they are absent.
            if(!zipFolder.exists()||!zipFolder.isDirectory())
                zipFolder.mkdirs();

            // Any exception from zip4j while reading or extracting is printed and yields false.
            zip.extractAll(destPath);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isEmpty(String path) {
        return path==null||path.length()==0;
    }

    /**
     * 删除文件
     */
    public static void deleteFile(File file){

        // A null or missing file is ignored.
        if(file==null)
            return ;
        if(file.exists()){
            if(file.isFile()){
                file.delete();
            }else {
                // Children are deleted depth first; the folder itself is deleted only if it is
                // empty afterwards.
                File[] fs = file.listFiles();
                for (File f : fs) {
                    deleteFile(f);
                }
                if(file.listFiles().length==0)
                    file.delete();
            }
        }
    }

}
