/*
 * A Maven goal that checks a packaging license against the current project's group, artifact and
 * version and, if the check passes, rebuilds the project's built archive into a deploy package
 * that carries a CRC32 digest entry. execute calls DeployLicenseCheck first. On failure it logs
 * what it could read from the license, prepares the license directory, shows a window or writes a
 * QR image holding the project coordinates as JSON, and then fails the build. On success it copies
 * the archive entry by entry into a new file and records name and content CRCs for selected
 * entries in an ordered properties digest. That digest is written to disk, read back and appended
 * as the final entry. writeQrCode and isSpecialEntry are helpers called only from execute.
 */
package com.garnedor.hussar.maven;

import com.alibaba.fastjson.JSONObject;
import com.garnedor.hussar.core.lang.Encoding;
import com.garnedor.hussar.core.qr.QRCodeUtil;
import com.garnedor.hussar.core.support.OrderedProperties;
import com.garnedor.hussar.core.util.CRC32Util;
import com.garnedor.hussar.core.util.DateUtil;
import com.garnedor.hussar.core.util.DeployLicenseCheck;
import com.garnedor.hussar.core.util.FileUtil;
import com.garnedor.hussar.core.util.Streams;

import java.awt.Desktop;
import java.awt.HeadlessException;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugin.logging.Log;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;

/**
 * 交付环境打包引擎
 *
 */
@Mojo( name = "deploy")
public class DeployPackageMojo extends AbstractHussarMojo {

    /**
     * 是否展示打包引擎工作信息
     */
    @Parameter( property = "deploy.message.show", defaultValue = "true")
    protected boolean showMessage;

    /**
     * 打包引擎证书
     */
    @Parameter( property = "package.lic.file", defaultValue = "deploy-package/hussar_package.lic")
    protected String licFile;

    /**
     * 是否采用可视化展示信息
     */
    @Parameter( property = "uiModel", defaultValue = "true")
    protected boolean uiModel;
    /**
     * 是否打印异常堆栈--开发调试模式
     */
    @Parameter( property = "debugModel", defaultValue = "false")
    protected boolean debugModel;

    /**
     * 写入二维码到证书所在目录
     * @param strCode 要生成的二维码字符串
     * @param jsonObject 二维码字符串转换之前的json
     * @throws MojoFailureException 写入二维码失败时抛出
     */
    private void writeQrCode(String strCode, JSONObject jsonObject) throws MojoFailureException {
        // Builds the QR image for strCode, passing a second image stream obtained through
        // QRCodeUtil.BaseToInputStream from a decoded string.
        BufferedImage bufferedImage = QRCodeUtil.getBufferedImage(strCode, null,QRCodeUtil.BaseToInputStream(MavenCoordTable.decodeString("")));
        try {
            File parentFile = new File(licFile).getParentFile();
            // The path is the license directory's string joined to the decoded suffix with no
            // separator in between, so the suffix alone decides whether the image lands inside
            // that directory.
            OutputStream outputStream = new FileOutputStream(new File(parentFile+ MavenCoordTable.decodeString("")));
            ImageIO.write(bufferedImage, MavenCoordTable.decodeString(""),outputStream);
            outputStream.close();
        } catch (IOException e) {
            if (debugModel) {
                e.printStackTrace();
            }
            // An IOException becomes a build failure whose message embeds the coordinate JSON, so
            // the user still receives the data the QR image would have carried.
            throw new MojoFailureException(String.format(MavenCoordTable.decodeString(""),logFormat, jsonObject,logFormat));
        }
    }
    @Override
    public void execute() throws MojoExecutionException, MojoFailureException {

        // 获取日志对象
        final Log log = getLog();

        // 创建部署包证书文件目录
        File parentFile = new File(licFile).getParentFile();
        // The directory is created up front because the failure path creates a file in it and the
        // success path writes the digest file into it; the result of mkdirs is not checked.
        if (!parentFile.exists() && !parentFile.isDirectory()) {
            parentFile.mkdirs();
        }

        // 获取当前工作项目的GAV信息
        String groupId = project.getGroupId();
        String artifactId = project.getArtifactId();
        String version = project.getVersion();
        // The JSON holds the three coordinates plus one fixed key and value pair; its serialized
        // form is used both as the window payload and as the QR content.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(MavenCoordTable.decodeString(""),groupId);
        jsonObject.put(MavenCoordTable.decodeString(""),artifactId);
        jsonObject.put(MavenCoordTable.decodeString(""),version);
        jsonObject.put(MavenCoordTable.decodeString(""), MavenCoordTable.decodeString(""));
        String jsonString = jsonObject.toJSONString();
        // 校验证书的合法性
        if (!DeployLicenseCheck.check(licFile)) {
            // 检查失败，可以从检查内容中查询出部分信息
            String projectName = DeployLicenseCheck.getProjectName();
            // DeployLicenseCheck still exposes the parsed fields after a failed check; a null
            // project name means nothing could be read, so the validity-period and user warnings
            // are skipped.
            if (projectName != null) {
                // 可以查询出项目名称时，输出证书有效期信息
                String startDate = DateUtil.formatDate(DeployLicenseCheck.getStartDate(), MavenCoordTable.decodeString(""));
                String endDate = DateUtil.formatDate(DeployLicenseCheck.getEndDate(), MavenCoordTable.decodeString(""));
                log.warn(String.format( MavenCoordTable.decodeString(""),logFormat, projectName, startDate, endDate, logFormat));
                // 证书中存在用户名时输出提示信息
                String userName = DeployLicenseCheck.getUserName();
                if (StringUtils.isNotEmpty(userName)) {
                    log.warn(String.format( MavenCoordTable.decodeString(""),
                            logFormat, userName, projectName, logFormat));
                }
            }
            // 创建证书文件并打开证书所在目录
            try {
                // Creates an empty file in the license directory if none exists, then asks the
                // desktop to open that directory.
                File licFromEmail = new File(parentFile, MavenCoordTable.decodeString(""));
                if (!licFromEmail.exists()) {
                    licFromEmail.createNewFile();
                }
                Desktop.getDesktop().open(parentFile);
            } catch (IOException | UnsupportedOperationException e) {
                // Both errors are swallowed so that the window or QR step still runs;
                // HeadlessException is a subclass of UnsupportedOperationException, so a headless
                // build is also caught here.
                if (debugModel) {
                    e.printStackTrace();
                }
            }
            if (uiModel) {
                // If the window cannot be built or shown because no display is available, the QR
                // image is written instead, the same as when uiModel is false.
                try {
                    // 检查证书失败，弹出可视化窗口；无图形环境时改为写入二维码
                    UI ui = new UI(jsonString);
                    log.error(String.format( MavenCoordTable.decodeString(""),logFormat, logFormat));
                    ui.Entry();
                } catch (HeadlessException headlessException){
                    writeQrCode(jsonString,jsonObject);
                }
            } else {
                writeQrCode(jsonString,jsonObject);
            }
            // A failed license check always ends the build, whichever way the information was
            // shown.
            throw new MojoFailureException(String.format(MavenCoordTable.decodeString(""),logFormat, logFormat));
        } else {

            // 证书检查成功，继续检查当前项目的GAV信息
            String projectName = DeployLicenseCheck.getProjectName();
            String projectGroupId = DeployLicenseCheck.getProjectGroupId();
            String projectArtifactId = DeployLicenseCheck.getProjectArtifactId();
            String projectVersion = DeployLicenseCheck.getProjectVersion();
            String userName = DeployLicenseCheck.getUserName();

            // StringUtils.equals is null-safe and treats two nulls as equal, so a field missing
            // from both the license and the project still counts as a match; any other difference
            // fails the build.
            if (!StringUtils.equals(groupId, projectGroupId) || !StringUtils.equals(artifactId, projectArtifactId)
                    || !StringUtils.equals(version, projectVersion)) {
                // GAV信息不一致，检查失败
                throw new MojoFailureException(String.format( MavenCoordTable.decodeString(""),
                        logFormat , projectName, licFile, logFormat ));
            }

            // GAV信息一致，继续打包处理
            // 获取项目的构件文件
            File file = project.getArtifact().getFile();
            // The project artifact has no file when no archive has been produced for it in this
            // build, so there is nothing to repackage.
            if (file == null) {
                throw new MojoFailureException(String.format( MavenCoordTable.decodeString(""),logFormat, logFormat));
            }
            String fileName = file.getName();

            log.info(String.format( MavenCoordTable.decodeString(""), userName, projectName));
            // 打印来源
            log.info(String.format( MavenCoordTable.decodeString(""),file.getName(), file.getName()));

            String packaging = project.getPackaging();
            // A blank packaging value falls back to a decoded default; the result decides at the
            // end whether the digest entry is stored or deflated.
            if (StringUtils.isBlank(packaging)) {
                packaging =  MavenCoordTable.decodeString("");
            }
            // 在构件文件的同级目录中创建部署包
            String parent = file.getParent();

            String filePrefix = MavenCoordTable.decodeString("");

            // The deploy package is written next to the original archive under a prefixed name, so
            // the original file is left in place.
            String deployFileName = filePrefix + fileName;
            // The digest stream opens with append set to false, so each run replaces any earlier
            // digest file.
            try (ZipInputStream zipIn = new ZipInputStream(new FileInputStream(file));
                 ZipOutputStream deployPackageOut = new ZipOutputStream(
                    new FileOutputStream(new File(parent, deployFileName)), Encoding.CHARSET_UTF8);
                 // 创建摘要文件输出流,这个文件中需要写入利用CRC32算法加密的文件名摘要信息和文件内容摘要信息
                 FileOutputStream digestOut = new FileOutputStream(parentFile + MavenCoordTable.decodeString(""), false)) {
                // 根据源文件生成相应的部署包

                OrderedProperties orderedProperties = new OrderedProperties();
                // Each entry is read from zipIn and written to deployPackageOut before the next
                // getNextEntry call, because that call moves the input past the current entry's
                // data.
                ZipEntry entry;
                //遍历构件包文件并进行处理
                while ((entry = zipIn.getNextEntry()) != null) {

                    // 当前读取到的文件名称
                    String name = entry.getName();
                    if (debugModel) {
                        log.info( MavenCoordTable.decodeString("")+name);
                    }
                    // 这里对一些文件进行过滤，不符合要求的文件直接跳过
                    if (name.startsWith(MavenCoordTable.decodeString(""))) {
                        continue;
                    }

                    // 跳过另一类指定前缀的条目
                    if (name.startsWith(  MavenCoordTable.decodeString(""))) {
                        continue;
                    }

                    if (isSpecialEntry(name)) {
                        // The whole entry is loaded into memory because its bytes are used twice:
                        // once for the content CRC and once for the copy.
                        byte[] bytes = FileUtil.getByte(zipIn);
                        //该条目需要记录摘要信息,步骤：
                        //1.读取条目输入流并获得条目摘要信息
                        long crc32Encrypt = CRC32Util.crc32Encrypt(bytes);
                        //2.获得条目名称并过滤掉非文件名部分
                        String fileEntrySuffix = name.substring(name.lastIndexOf( MavenCoordTable.decodeString("")));
                        String fileEntrySuffixFinal =MavenCoordTable.decodeString("")+fileEntrySuffix;
                        //3.将文件名利用CRC32算法加密后获得解密摘要
                        long crc32EncryptForName = CRC32Util.crc32Encrypt(fileEntrySuffixFinal.getBytes(MavenCoordTable.decodeString("")));
                        //4.将解密摘要转换为二进制字符串后写入摘要文件
                        orderedProperties.setProperty(Long.toBinaryString(crc32EncryptForName),Long.toBinaryString(crc32Encrypt));
                        ZipEntry specialEntry = new ZipEntry(name);
                        deployPackageOut.putNextEntry(specialEntry);
                        Streams.write(deployPackageOut,bytes);
                    } else {
                        // Entries in this group are streamed without buffering, and the digest
                        // value is the CRC recorded in the source archive rather than one computed
                        // here.
                        if (name.endsWith(  MavenCoordTable.decodeString(""))){
                            //该条目内容原样写入，但需要在摘要文件中写入条目名称摘要和条目CRC
                            //1.获得条目名称并过滤掉非文件名部分
                            String entrySimpleName = name.substring(name.lastIndexOf( MavenCoordTable.decodeString("")));
                            //在条目名称前添加标记
                            String entrySimpleNameFinal=MavenCoordTable.decodeString("")+entrySimpleName;
                            //2.将文件名利用CRC32算法加密后获得解密摘要
                            long crc32EncryptForEntryName = CRC32Util.crc32Encrypt(entrySimpleNameFinal.getBytes(MavenCoordTable.decodeString("")));
                            //3.将解密摘要和条目CRC转换为二进制字符串后写入摘要文件
                            orderedProperties.setProperty(Long.toBinaryString(crc32EncryptForEntryName),Long.toBinaryString(entry.getCrc()));

                            //获得新的条目对象
                            ZipEntry storedEntry = new ZipEntry(name);
                            //以存储方式写入并保留原条目的大小和CRC
                            storedEntry.setMethod(ZipEntry.STORED);
                            // ZipOutputStream requires size, compressed size and CRC before a
                            // STORED entry is opened, and it checks the written bytes against them
                            // when the entry closes; the compressed size equals the size because
                            // stored data is not compressed.
                            storedEntry.setCompressedSize(entry.getSize());
                            storedEntry.setSize(entry.getSize());
                            storedEntry.setCrc(entry.getCrc());
                            deployPackageOut.putNextEntry(storedEntry);
                            Streams.write(deployPackageOut,zipIn);
                        } else if (name.endsWith(MavenCoordTable.decodeString(""))) {
                            // Entries in this group are buffered and their content CRC is computed
                            // here, as for special entries.
                            byte[] bytes = FileUtil.getByte(zipIn);
                            long crc32Encrypt = CRC32Util.crc32Encrypt(bytes);
                            // 摘要使用替换前缀后的条目名称，条目本身仍以原名称写入
                            String digestName = name;
                            if (digestName.startsWith(MavenCoordTable.decodeString(""))) {
                                // substring(15) and substring(16) drop exactly that many leading
                                // characters, so each prefix being tested must have that length.
                                // The second test runs on the result of the first, so both
                                // rewrites can apply.
                                digestName = MavenCoordTable.decodeString("") + digestName.substring(15);
                            }
                            if (digestName.startsWith(MavenCoordTable.decodeString(""))) {
                                digestName = MavenCoordTable.decodeString("") + digestName.substring(16);
                            }
                            long crc32EncryptForName = CRC32Util.crc32Encrypt(digestName.getBytes(MavenCoordTable.decodeString("")));
                            orderedProperties.setProperty(Long.toBinaryString(crc32EncryptForName),Long.toBinaryString(crc32Encrypt));
                            // Only the digest key uses the rewritten name; the entry keeps its
                            // original path inside the package.
                            deployPackageOut.putNextEntry(new ZipEntry(name));
                            Streams.write(deployPackageOut,bytes);
                        } else {
                            // All other entries are copied unchanged with the default compression
                            // and add nothing to the digest.
                            ZipEntry zipEntry = new ZipEntry(name);
                            deployPackageOut.putNextEntry(zipEntry);
                            Streams.write(deployPackageOut, zipIn);
                        }
                    }
                    // Every branch that reaches this point opened an entry, so each one is closed
                    // before the next entry is read.
                    deployPackageOut.closeEntry();
                }
                if (showMessage) {
                    // The two branches differ only in the decoded comment format passed to
                    // orderStore.
                    orderedProperties.orderStore(digestOut, String.format( MavenCoordTable.decodeString(""), projectName));
                } else {
                    orderedProperties.orderStore(digestOut, String.format( MavenCoordTable.decodeString(""), projectName));
                }
                digestOut.flush();
                // The digest stream is closed explicitly so the file is complete before it is read
                // back; try-with-resources closes it a second time later.
                digestOut.close();
                byte[] digestBytes = Streams.readBytesAndClose(new FileInputStream(parentFile+ MavenCoordTable.decodeString("")));
                // The CRC of the digest bytes is needed only if the digest is written as a STORED
                // entry.
                long crc32Encrypt = CRC32Util.crc32Encrypt(digestBytes);
                // For the matching packaging type, the digest is stored uncompressed with an
                // explicit size, CRC and comment. A CRC that differs from the bytes written makes
                // closeEntry throw a ZipException, which the outer catch turns into a build
                // failure.
                if (MavenCoordTable.decodeString("").equals(packaging)) {
                    ZipEntry zipEntry = new ZipEntry(MavenCoordTable.decodeString(""));
                    zipEntry.setMethod(ZipEntry.STORED);
                    zipEntry.setCompressedSize(digestBytes.length);
                    zipEntry.setSize(digestBytes.length);
                    zipEntry.setCrc(crc32Encrypt);
                    zipEntry.setComment(MavenCoordTable.decodeString(""));
                    deployPackageOut.putNextEntry(zipEntry);
                } else {
                    ZipEntry digestEntry = new ZipEntry(MavenCoordTable.decodeString(""));
                    deployPackageOut.putNextEntry(digestEntry);
                }
                deployPackageOut.write(digestBytes);
                // After their contents are in the archive, the on-disk digest file and a second
                // file in the same directory are deleted; the results of delete are ignored.
                File oldFile = new File(parentFile + MavenCoordTable.decodeString(""));
                if (oldFile.exists()) {
                    oldFile.delete();
                }
                File oldFileTmp = new File(parentFile + MavenCoordTable.decodeString(""));
                if (oldFileTmp.exists()) {
                    oldFileTmp.delete();
                }
                deployPackageOut.closeEntry();
                // finish writes the archive's central directory; the explicit close comes before
                // the automatic close of the try block.
                deployPackageOut.finish();
                deployPackageOut.flush();
                deployPackageOut.close();
            } catch (Exception e) {
                if (debugModel) {
                    e.printStackTrace();
                }
                // Any exception in packaging, including I/O errors, ZIP size or CRC checks and the
                // substring failure, becomes a single generic build failure; the stack trace is
                // printed only when debugModel is set.
                throw new MojoFailureException(String.format(MavenCoordTable.decodeString(""),logFormat,logFormat));
            }
        }
    }

    /**
     * 判定当前条目是否需要特殊处理
     *
     * @param name 当前条目名称
     * @return {@code boolean} true表示是特殊处理的条目,false表示不是特殊处理的条目
     */
    private boolean isSpecialEntry(String name) {
        // True when the name ends with either of the two decoded suffixes; such entries are
        // buffered and their contents checked by CRC in execute.
        if (name.endsWith( MavenCoordTable.decodeString("")) || name.endsWith( MavenCoordTable.decodeString("")) ) {
            return true;
        } else {
            return false;
        }
    }
}
