/*
 * Pairs each of the two mail states with a fixed integer code, 0 or 1.
 */
package cn.synorix.liankong.msg.types;

public enum  MailStateType {
	/** 可用 */
	mail_enable(0), mail_disable(1);
	
	
	private int type;
	
	
	private MailStateType(int type) {
		this.type = type;
	}
	
	public int getType(){
		return this.type;
	}
	
}
