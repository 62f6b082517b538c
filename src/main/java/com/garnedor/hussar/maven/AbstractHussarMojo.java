package com.garnedor.hussar.maven;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.project.MavenProject;

/**
 * 打包引擎目标的基类
 */
public abstract class AbstractHussarMojo extends AbstractMojo {

    /**
     * 当前工作项目
     */
    @Parameter( defaultValue = "${project}", readonly = true)
    protected MavenProject project;

    /**
     * 输出信息的修饰格式
     */
    protected String logFormat = MavenCoordTable.decodeString("");
}
