/*
 * Thread that fills owner.ac_2.l and owner.ac_2.m from d.a for whichever of ac_2.b and ac_2.h_2
 * pass l.a. It then reports the outcome for message id owner.c through ServiceInterface.a and, on
 * success, continues through h.access$1700 with next.
 */
package cn.jpush.android.a;

import android.content.Context;

import cn.jpush.android.c.ac;
import cn.jpush.android.service.ServiceInterface;

final class ServiceTask extends Thread {
	private static final String[] strs = { decodestr(""), decodestr("") };
	final h owner;
	final Context context;
	final int code;
	final h next;

	ServiceTask(h owner, Context context, int code, h next) {
		this.owner = owner;
		this.context = context;
		this.code = code;
		this.next = next;
	}

	public final void run() {
		if (l.a(this.owner.ac_2.b)) {
			this.owner.ac_2.l = d.a(this.owner.ac_2.b, this.owner.c, strs[1], this.context);
		}
		if (l.a(this.owner.ac_2.h_2)) {
			this.owner.ac_2.m = d.a(this.owner.ac_2.h_2, this.owner.c, strs[0], this.context);
		}
		// Code 1014 is reported if ac.a flags either result; a field skipped above keeps its
		// earlier value and is still checked here.
		if ((ac.a(this.owner.ac_2.l)) || (ac.a(this.owner.ac_2.m))) {
			ServiceInterface.a(this.owner.c, 1014, this.context);
			return;
		} 
		// Success reports this.code before handing off to next.
		ServiceInterface.a(this.owner.c, this.code, this.context);
		h.access$1700(this.owner, this.next, this.context);
	}
	
	// XORs each char with a rotating five-value key; the first char is always processed
	private static String decodestr(String code) {
		char[] chars = code.toCharArray();
		int i = 0;
		do {
			int key;
			switch (i % 5) {
			case 0:
				key = 70;
				break;
			case 1:
				key = 124;
				break;
			case 2:
				key = 26;
				break;
			case 3:
				key = 108;
				break;
			default:
				key = 122;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
