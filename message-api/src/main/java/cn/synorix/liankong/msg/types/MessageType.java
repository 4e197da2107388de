package cn.synorix.liankong.msg.types;

/**
 * Kind of a message: a site message to users, or an e-mail.
 */
public enum MessageType {
	/** 个人站内信 */
	SITE_MSG_U,
	/** 邮件 */
	MAIL_MSG
}
