package com.e4a.runtime.components.impl.android.Shizuku;

import com.e4a.runtime.annotations.SimpleComponent;
import com.e4a.runtime.annotations.SimpleEvent;
import com.e4a.runtime.annotations.SimpleFunction;
import com.e4a.runtime.annotations.SimpleObject;
import com.e4a.runtime.components.Component;

/**
 * 通过Shizuku服务读写文件<br/>
 * 使用前请先申请好权限<br/>
 */
@SimpleComponent
@SimpleObject
public interface Shizuku extends Component {

	/**
	 * 因为Shizuku底层是服务与客户端，申请权限需要获取宿主回调<br/>
	 */
	@SimpleEvent
	public void 权限申请回调(boolean granted);

	/**
	 * 检测是否已授权Shizuku插件<br/>
	 */
	@SimpleFunction
	public boolean 检查权限();

	/**
	 * 申请Shizuku插件权限 已授权则调用服务连接 授权结果通过权限申请回调返回<br/>
	 */
	@SimpleFunction
	public boolean 权限申请();

	/**
	 * 用于判断指定文件路径是否存在<br/>
	 * 参数1：文件路径<br/>
	 */
	@SimpleFunction
	public boolean 判断文件是否存在(String path);

	/**
	 * 用于读取文件的字节数组<br/>
	 * 参数1：文件路径<br/>
	 */
	@SimpleFunction
	public byte[] 读取已存在文件的内容(String path);

	/**
	 * 用于读取UTF8编码的文本内容<br/>
	 * 参数1：文件路径<br/>
	 */
	@SimpleFunction
	public String 读取UTF8文本文件(String path);

	/**
	 * 用于创建文件夹<br/>
	 * 参数1：文件夹路径<br/>
	 */
	@SimpleFunction
	public boolean 创建文件夹(String path);

	/**
	 * 用于创建文件<br/>
	 * 参数1：文件路径<br/>
	 */
	@SimpleFunction
	public boolean 创建文件(String path);

	/**
	 * 用于复制文件<br/>
	 * 参数1：需要被复制的文件路径<br/>
	 * 参数2：目标文件路径<br/>
	 */
	@SimpleFunction
	public boolean 复制文件(String path, String targetFilePath);

	/**
	 * 用于删除文件<br/>
	 * 参数1：需要被删除的文件路径<br/>
	 */
	@SimpleFunction
	public boolean 删除文件(String path);

	/**
	 * 用于重命名文件<br/>
	 * 参数1：需要被重命名的文件路径<br/>
	 * 参数2：目标文件路径<br/>
	 */
	@SimpleFunction
	public boolean 重命名文件(String path, String targetFilePath);

	/**
	 * 用于写入字节数组文件<br/>
	 * 参数1：需要被写入的文件路径<br/>
	 * 参数2：字节数组<br/>
	 */
	@SimpleFunction
	public boolean 写入文件(String path, byte[] data);

	/**
	 * 用于写入UTF8文本文件<br/>
	 * 参数1：需要被写入的文件路径<br/>
	 * 参数2：文本内容 UTF8编码<br/>
	 */
	@SimpleFunction
	public boolean 写入UTF8文本文件(String path, String data);

	/**
	 * 用于读取assets文件夹资源目录内容<br/>
	 * 参数1：assets中的目录路径<br/>
	 */
	@SimpleFunction
	public String[] 读取资源文件夹目录内容(String path);

	/**
	 * 用于复制资源文件到指定路径<br/>
	 * 参数1：assets中的文件路径<br/>
	 * 参数2：复制到的目标路径<br/>
	 */
	@SimpleFunction
	public boolean 复制资源文件(String assetFilePath, String targetFilePath);
}
