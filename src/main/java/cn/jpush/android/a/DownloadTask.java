/*
 * Runs on its own thread to finish preparing one target. When the target's ac_2.i flag is set, it
 * fetches the text at ac_2.j, passes the URL's base to d.a, saves the text to a file and records
 * the file path in ac_2.n. Each outcome is reported through ServiceInterface.a under the target's
 * message id c. Owner and target are passed on to h.access$1700 only after this.code has been
 * reported.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.service.ServiceInterface;

final class DownloadTask extends Thread {
	private static final String[] strs = { decodestr(""), decodestr("") };
	/**
	 * owner is the h whose access$1700 carries the flow onward; target supplies the URL, the
	 * message id and the flags read below.
	 */
	final h owner;
	final h target;
	final Context context;
	final int code;

	DownloadTask(h owner, h target, Context context, int code) {
		this.owner = owner;
		this.target = target;
		this.context = context;
		this.code = code;
	}

	public final void run() {
		String url = this.target.ac_2.j;
		String messageId = this.target.c;
		// Reports 996 and stops when l.a rejects the URL, before any fetch is tried.
		if (!l.a(url)) {
			ServiceInterface.a(this.target.c, 996, this.context);
			return;
		} 
		if (this.target.ac_2.i) {
			int i = 0;
			String content = "";
			// up to four download attempts
			for(; i<=3; i++){
				content = cn.jpush.android.c.n.a(url, 5, 5000L);
				if (!cn.jpush.android.c.n.a(content)) {
					break;
				}
			}
			// i only exceeds 3 when all four fetches gave content that n.a flagged; a break on the
			// third try leaves i at 2, so the code goes on.
			if (i>3) {
				ServiceInterface.a(messageId, 1014, this.context);
				ServiceInterface.a(messageId, 1021, cn.jpush.android.c.a.b(this.context, url), this.context);
				cn.jpush.android.c.r.b();
				return;
			}
			url = url.substring(0, 1 + url.lastIndexOf(""));
			// d.a gets ac_2.k, the trimmed URL, the message id and the target's f() flag; a false
			// result reports 1014 and nothing is saved.
			if (!d.a(this.target.ac_2.k, this.context, url, messageId, this.target.f())){
				cn.jpush.android.c.r.b();
				ServiceInterface.a(messageId, 1014, this.context);
				return;
			}
			
			String filePath = "";
			// The f() flag picks which k directory holds the file, and whether strs[1] is appended
			// after the message id.
			if (this.target.f())
				filePath = cn.jpush.android.c.k.b(this.context, messageId) + messageId + strs[1];
			else
				filePath = cn.jpush.android.c.k.a(this.context, messageId)+messageId;

			// Only a successful write sets ac_2.n and moves on; a failed write reports 1014 and
			// stops.
			if (cn.jpush.android.c.m.a(filePath, content, this.context)) {
				this.target.ac_2.n = strs[0] + filePath;
				ServiceInterface.a(messageId, this.code, this.context);
				h.access$1700(this.owner, this.target, this.context);
			}else{
				ServiceInterface.a(messageId, 1014, this.context);
				return;
			}
		} else {
			// Targets without the ac_2.i flag skip the download and are reported and passed on at
			// once.
			ServiceInterface.a(messageId, this.code, this.context);
			h.access$1700(this.owner, this.target, this.context);
		}
	}
	
	// XORs each char with a rotating five-value key; the first char is always processed
	private static String decodestr(String code) {
		char[] chars = code.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 56;
				break;
			case 1:
				key = 96;
				break;
			case 2:
				key = 15;
				break;
			case 3:
				key = 3;
				break;
			default:
				key = 98;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
