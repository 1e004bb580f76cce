/*
 * Turns two raw text resources into a linked OpenGL ES 2.0 program. createProgram reads each
 * resource into a string, and linkProgram compiles both through compileShader and links them.
 * Every failure is logged and comes back as a program id of 0, so callers should test for 0 before
 * use. All GLES20 calls need an OpenGL ES context current on the calling thread, so createProgram
 * belongs on the rendering thread.
 */
package com.dorrorix.util;

import android.content.res.Resources;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderUtils {

    /**
     * 创建着色器程序
     */
    public static int createProgram(Resources resources, int verSharderID, int fragSharderID) {
        //通过resource找到顶点着色器的原始文件，并读取流中的字符串。
        InputStream verStream = resources.openRawResource(verSharderID);
        // The streams opened here are closed inside readStringFromStream. A read error yields only
        // the text read before it, and that text is then compiled as it is.
        String verShader = readStringFromStream(verStream);
        InputStream fregStream = resources.openRawResource(fragSharderID);
        String fregShader = readStringFromStream(fregStream);
        //链接成程序

        return linkProgram(verShader, fregShader);
    }

    /**
     * 连接成程序
     */
    private static int linkProgram(String verShader, String fregShader) {
        int program = 0;
        //定义一个顶点id和片段id
        int vertexShader;
        int fragmentShader;
        //编译起顶点
        vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, verShader);
        // Returning before the fragment shader is compiled means a bad vertex shader leaves no GL
        // object behind.
        if (vertexShader == 0) {
            return 0;
        }
        //编译起片段
        fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fregShader);
        if (fragmentShader == 0) {
            // The vertex shader already exists at this point, so it is deleted here so that it
            // does not leak.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        //创建渲染管理程序
        program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            checkGLError("Attach Vertex Shader");
            GLES20.glAttachShader(program, fragmentShader);
            checkGLError("Attach Fragment Shader");
            //连接两个着色器
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            //如果出现异常。Log我 并且 删除掉。
            if (linkStatus[0] != GLES20.GL_TRUE) {
                RobotLog.error("ShaderUtils", "Could not link program:" + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        // While a shader is still attached, GL only flags it for deletion and frees it together
        // with the program. After a failed link or a zero program, the shaders are freed at once.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * 编译
     */
    private static int compileShader(int type, String shader) {
        int shaderRes;
        //创建一个着色器
        shaderRes = GLES20.glCreateShader(type);
        // glCreateShader returns 0 on failure, and that 0 passes straight through as the result.
        if (shaderRes != 0) {
            //编译这个着色器
            GLES20.glShaderSource(shaderRes, shader);
            GLES20.glCompileShader(shaderRes);
            int[] comStatus = new int[1];
            //获取一个编译的状态
            GLES20.glGetShaderiv(shaderRes, GLES20.GL_COMPILE_STATUS, comStatus, 0);
            //打印日志
            if (comStatus[0] == 0) {
                // The type is logged as its numeric GL enum value.
                RobotLog.error("ShaderUtils", "Could not compile shader:" + type);
                RobotLog.error("ShaderUtils", "GLES20 Error:" + GLES20.glGetShaderInfoLog(shaderRes));
                GLES20.glDeleteShader(shaderRes);
                shaderRes = 0;
            }
        }
        return shaderRes;
    }

    /**
     * 读取流中的信息
     */
    private static String readStringFromStream(InputStream is) {
        StringBuilder stringBuilder = new StringBuilder("");
        InputStreamReader isReader = null;
        BufferedReader bfReader = null;
        String tempLine;
        try {
            isReader = new InputStreamReader(is);
            bfReader = new BufferedReader(isReader);
            while ((tempLine = bfReader.readLine()) != null) {
                // readLine strips line breaks, so one is added back after each line. Without it, a
                // GLSL // comment or a #version directive would run into the code that follows.
                stringBuilder.append(tempLine).append("\n");
            }
        } catch (IOException e) {
            RobotLog.logException("readStringFromInputStream : ", e);
        } finally {
            try {
                if (isReader != null) {
                    isReader.close();
                }
                if (bfReader != null) {
                    bfReader.close();
                }
            } catch (IOException e) {
                RobotLog.logException("readStringFromInputStream close : ", e);
            }
        }
        return stringBuilder.toString();
    }

    private static void checkGLError(String op) {
        RobotLog.error("ShaderUtils", "checkGLError : " + op);
    }

}
