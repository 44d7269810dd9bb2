/*
 * Response holder pairing an int code with a UserSpace that carries total and used space as
 * doubles.
 */
package com.torriza.tongbupan.app.interfaces;

public class SettingDataInterface {

	private int code;
	private UserSpace data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public UserSpace getData() {
		return data;
	}

	public void setData(UserSpace data) {
		this.data = data;
	}

	public class UserSpace {
		/**
		 * No unit is fixed here; remaining space, if needed, is totalSpace minus userdSpace, e.g.
		 * 10.0 - 2.5 = 7.5, and both values read 0.0 until set.
		 */
		double totalSpace;// 用户的总空间
		double userdSpace;// 用户的已用空间

		public double getTotalSpace() {
			return totalSpace;
		}

		public void setTotalSpace(double totalSpace) {
			this.totalSpace = totalSpace;
		}

		public double getUserdSpace() {
			return userdSpace;
		}

		public void setUserdSpace(double userdSpace) {
			this.userdSpace = userdSpace;
		}
	}

}
