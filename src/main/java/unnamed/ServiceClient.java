/*
 * Builds the request URLs the client sends to its services and starts the worker threads that make
 * those requests. Several URL builders follow one pattern: read the stored user record and take
 * the text between its 4-character UID= prefix and &D= as userId. They then hash a fixed key with
 * userId, OEM id, CLIENTVER, osType and lowercased idUser, append the same values plus the hash,
 * and lowercase the URL. saveUserInfo writes the user record into two record stores and readRecord
 * reads it back; the identity is a base-31 encoding of IMEI digits, a saved id or a generated
 * number. Values set through the static setters are read at build time, so URLs built before they
 * are set lack them.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import kg.KuGouPlayer;

public final class ServiceClient {
	/**
	 * 开启一个新线程执行更新请求（客户端更新接口）
	 * 
	 * @param version 未使用，固定以 CLIENTVER 请求
	 * @param skipTimeSync 未使用
	 */
	public static void startUpdate(int version, boolean skipTimeSync) {
		// An existing loader is closed and then reused by the new task rather than replaced, so
		// the thread and UpdateTimeout share this one object.
		if (updateConnection != null) {
			updateConnection.close();
		} else {
			updateConnection = new HttpLoader();
		}
		// Passing true here makes UpdateTask skip its date-setting block.
		new Thread(new UpdateTask(CLIENTVER, true)).start();
	}

	/**
	 * 开启专题请求线程
	 */
	public static void startSubjectTask(int version) {
		if (subjectConnection != null) {
			subjectConnection.close();
		} else {
			subjectConnection = new HttpLoader();
		}
		new Thread(new SubjectTask(CLIENTVER)).start();
	}

	/**
	 * 返回启动图片的地址
	 * 
	 * @param splashId 启动图片编号
	 * @return 图片地址
	 */
	public static String splashImageUrl(int splashId) {
		String md5Key = "SIGN_SALT_PLACEHOLDER23";
		Md5Hasher md5Hash = new Md5Hasher();

		String userInfo = readRecord(0);
		String userId = "";
		try {
			// Record 0 reads like UID=<id>&D=..., so index 4 up to &D= is the id; with no record
			// the call throws and userId stays empty.
			userId = userInfo.substring(4,userInfo.indexOf("&D="));
		} catch (Exception e) {
		}
		// Only idUser is lowercased inside the hash input; the whole URL is lowercased afterwards,
		// so the IdUser value sent matches what was hashed.
		String sign = md5Hash.hash(md5Key + userId + getOemId() + CLIENTVER
				+ osType + (getIdUser() != null ? getIdUser() : "").toLowerCase());

		// Screen size comes from AppConfig rather than from parameters, and NETVER is sent as
		// netver.
		String imgUrl = "http://g.player.example/newmkg/ImgSplash.aspx?"
				+ "netver=" + NETVER + "&userid=" + userId + "&model=" + model
				+ "&ver=" + CLIENTVER + "&oemid=" + getOemId() + "&os=" + osType
				+ (getIdUser() != null ? ("&IdUser=" + getIdUser()) : "")
				+ "&MD5=" + sign + "&screenx=" + AppConfig.screenWidth
				+ "&screeny=" + AppConfig.screenHeight + "&splashid=" + splashId;

		imgUrl = imgUrl.toLowerCase();
		return imgUrl;
	}

	/**
	 * 开始歌曲栏目的数据请求
	 */
	public static void startSongTask(int version) {
		// Song requests share clickConnection with ButtonClickTask, so starting one closes the
		// loader a pending button click may be using.
		if (clickConnection != null) {
			clickConnection.close();
		} else {
			clickConnection = new HttpLoader();
		}
		String issue = Scheduler.getIssue();
		new Thread(new SongTask(CLIENTVER, issue)).start();
	}

	/**
	 * 返回歌手图片的地址
	 * 
	 * @param fileName 文件名
	 * @param singer 歌手名
	 * @param songname 歌曲名
	 * @param version 未使用，固定以 CLIENTVER 请求
	 * @param width 图片宽度
	 * @param height 图片高度
	 * @return 图片地址
	 */
	public static String singerImageUrl(String fileName, String singer,
			String songname, int version, int width, int height, boolean hasTag) {
		String md5Key = "SIGN_SALT_PLACEHOLDER23";
		Md5Hasher md5Hash = new Md5Hasher();

		String userInfo = readRecord(0);
		String userId = "";
		try {
			userId = userInfo.substring(4,userInfo.indexOf("&D="));
		} catch (Exception e) {
		}
		String sign = md5Hash.hash(md5Key + userId + getOemId() + CLIENTVER
				+ osType + (getIdUser() != null ? getIdUser() : "").toLowerCase());

		// fileName is always encoded; a null singer or songname skips encoding and, through string
		// concatenation, appears in the URL as the text null.
		fileName = UrlEncoder.encode(fileName, "UTF-8");
		if (singer != null) {
			singer = UrlEncoder.encode(singer, "UTF-8");
		}
		if (songname != null) {
			songname = UrlEncoder.encode(songname, "UTF-8");
		}

		// imgHost, taken from the update response, replaces the default host when it is non-null;
		// hasTag adds the id3true flag.
		String imgUrl = "http://" + (imgHost != null ? imgHost : "img.player.example")
				+ "/newmkg/ImgSinger.aspx?" + "netver=" + NETVER
				+ "&model=" + model + "&screenx=" + width + "&screeny="
				+ height + "&filename=" + fileName + "&id3singer=" + singer
				+ "&id3song=" + songname + "&userid=" + userId + "&oemid="
				+ getOemId() + "&ver=" + CLIENTVER + "&os=" + osType
				+ (getIdUser() != null ? ("&IdUser=" + getIdUser()) : "")
				+ "&md5=" + sign + (hasTag ? "&id3true=x" : "");

		// Lowercasing follows URL encoding, so any uppercase in the encoded values, escape digits
		// included, becomes lowercase.
		imgUrl = imgUrl.toLowerCase();
		return imgUrl;
	}

	/**
	 * 返回KRC歌词的地址
	 * 
	 * @param fileName
	 *            文件名
	 * @param singer
	 *            歌手名
	 * @param songname
	 *            歌曲名
	 * @param version
	 *            未使用，固定以 CLIENTVER 请求
	 * @return 歌词地址
	 */
	public static String krcUrl(String fileName, String singer,
			String songname, int version, boolean hasTag) {
		String md5Key = "SIGN_SALT_PLACEHOLDER23";
		Md5Hasher md5Hash = new Md5Hasher();

		String userInfo = readRecord(0);
		String userId = "";
		try {
			userId = userInfo.substring(4,userInfo.indexOf("&D="));
		} catch (Exception e) {
		}
		String sign = md5Hash.hash(md5Key + userId + getOemId() + CLIENTVER
				+ osType + (getIdUser() != null ? getIdUser() : "").toLowerCase());

		fileName = UrlEncoder.encode(fileName, "UTF-8");
		if (singer != null) {
			singer = UrlEncoder.encode(singer, "UTF-8");
		}
		if (songname != null) {
			songname = UrlEncoder.encode(songname, "UTF-8");
		}

		// Built the same way as singerImageUrl but without screen size, and uses krcHost when the
		// update response supplied one.
		String url = "http://" + (krcHost != null ? krcHost : "krc2.player.example")
				+ "/newmkg/songkrc.aspx?" + "netver=" + NETVER
				+ "&model=" + model + "&filename=" + fileName + "&id3singer=" + singer
				+ "&id3song=" + songname + "&userid=" + userId + "&oemid="
				+ getOemId() + "&ver=" + CLIENTVER + "&os=" + osType
				+ (getIdUser() != null ? ("&IdUser=" + getIdUser()) : "")
				+ "&md5=" + sign + (hasTag ? "&id3true=x" : "");

		url = url.toLowerCase();
		return url;
	}

	/**
	 * 打开ucweb的广告地址
	 */
	public static void requestUcwebAd(){
		requestAd("ucweb");
	}
	/**
	 * 打开广告地址
	 * @param r R参数
	 */
	public static void requestAd(String r){
		String s = "http://ad.player.example/ad.aspx?";
		// readRecord(0) is already a query string (UID=...&D=...&V=...&M=...&INFO=0), so it is
		// spliced in directly; the A value 3 is the same action id signed by computeSignKey.
		String ai = ServiceClient.readRecord(0) + "&A=" + 3 + "&O=" + oemId
				+ "&K=" + computeSignKey(3) + "&P=" + platformId;
		ai += ("&R=" + r);
		s += ai;
		// Unlike wapDemoUrl, this URL keeps its case and is opened through the platform instead of
		// being returned.
		ServiceClient.openUrl(s, KuGouPlayer.instance);
	}

	/**
	 * 返回demo地址
	 */
	public static String wapDemoUrl() {
		String s = "http://mobile.player.example/wap/demo.aspx?";
		String ai = "";
		// Uses the same stored-record query string as requestAd; action id 7 is both sent and
		// signed, and c=1 is appended.
		ai = readRecord(0) + "&A=" + 7 + "&O=" + oemId + "&K="
				+ computeSignKey(7) + "&P=" + platformId + "&c=1";
		s += ai;
		s = s.toLowerCase();
		return s;
	}

	public static void startAdStatsTask() {
		new Thread(new AdStatsTask()).start();
	}

	public static void startWapTask() {
		new Thread(new WapTask()).start();
	}

	public static void startSampleUploadTask() {
		new Thread(new SampleUploadTask()).start();
	}

	/**
	 * 返回频道链接的地址
	 */
	public static String channelLinkUrl() {
		String userInfo = readRecord(0);
		String userId = "";
		try {
			userId = userInfo.substring(4,userInfo.indexOf("&D="));
		} catch (Exception e) {
		}
		Md5Hasher md5 = new Md5Hasher();
		StringBuffer param = new StringBuffer();
		param.append("SIGN_SALT_PLACEHOLDER23").append(userId).append(
				oemId).append(CLIENTVER).append(osType).append(
				(getIdUser() != null ? getIdUser() : "").toLowerCase());
		String sign = md5.hash(param.toString());
		param = new StringBuffer();
		param.append(
				"http://3g.player.example/minidoor/CommonInterface/GetChannelLink.aspx?netver=")
				.append(NETVER).append("&userid=").append(userId).append(
						"&model=").append(model).append("&ver=").append(
						CLIENTVER).append("&oemid=").append(oemId).append(
						"&os=").append(osType).append(
						getIdUser() != null ? "&IdUser=" + getIdUser() : "")
				.append("&MD5=").append(sign);
		return param.toString().toLowerCase();
	}

	public static void startPosAdTask() {
		new Thread(new PosAdTask()).start();
	}

	/**
	 * 只启动一次
	 */
	public static void startRegisterTask() {
		if (AppConfig.registered) {
			return;
		}
		// The flag is set before the thread starts, so a second call returns at once even while
		// the first registration is still running; nothing here resets it.
		AppConfig.registered = true;
		new Thread(new RegisterTask()).start();
	}

	/**
	 * 播放器用户行为统计
	 * 
	 * @param ok
	 * @param songId
	 * @param channelType
	 * @param isDownload
	 */
	public static void sendButtonClick(int ok, String songId,
			String channelType, int isDownload) {
		// Unlike startSongTask, an existing loader is reused without being closed.
		if (clickConnection == null) {
			clickConnection = new HttpLoader();
		}
		new Thread(new ButtonClickTask(ok, songId, channelType, isDownload))
				.start();
	}

	/**
	 * 返回定位接口的地址
	 * 
	 * @param imei
	 * @param cellId
	 * @param lac
	 * @return 地址
	 */
	public static String locationUrl(String imei, String cellId, String lac) {
		StringBuffer param = new StringBuffer();
		param.append("http://m.player.example/EntCenter/Interface/Location.aspx?")
				.append("imei=").append(imei).append("&cell_id=").append(cellId)
				.append("&location_area_code=").append(lac).append("&os=")
				.append(osType).append("&ver=").append(CLIENTVER).append(
						"&rptc=").append(143).append("&sp=1&cid=1");
		// No signature is added, and rptc, sp and cid are sent as fixed values.
		String url = param.toString().toLowerCase();
		return url;
	}

	/**
	 * 一. 采集用户信息：优先使用IMEI，其次使用已保存的用户ID，都没有就生成一个用户ID并存储下来
	 * 
	 */
	public static void saveUserInfo(int layer) {
		RecordStore store;
		try {
			// The store is created on first use; userInfo2 is opened further down, after this one
			// is closed.
			store = RecordStore.openRecordStore(DB_USER_INFO + "1",
					true);
			// readImei depends on model, so setModel must run first; with model unset the lookup
			// returns null and control falls into the saved-id branch.
			String imei = readImei();
			String uid = imei;
			long currentTime = System.currentTimeMillis();

			// 是否已有用户标识
			boolean has = true;
			// has ends true only when an IMEI or a readable saved id supplies uid. A generated id
			// leaves it false, so the id is written to the file at the end.
			if (imei == null || imei.equals("")) {
				has = false;
				if (FileStore.exists(AppConfig.rootDir + DATA_DIR + DB_ID)) {
					uid = null;
					has = true;
					int[] size = new int[1];
					InputStream in = FileStore.openInput(AppConfig.rootDir + DATA_DIR
							+ DB_ID, size);
					if (in == null) {
						uid = String.valueOf(generateUserId(currentTime));
						has = false;
					} else {
						byte[] buffer = new byte[size[0]];
						try {
							in.read(buffer);
							in.close();
							// The saved id is decoded as UTF-8, matching how it is written at the
							// end of this method.
							uid = new String(buffer, "UTF-8");
						} catch (IOException e) {
							try {
								in.close();
							} catch (IOException e2) {
							}
							// A failed read falls back to a fresh id and clears has, so the file
							// is rewritten.
							uid = String.valueOf(generateUserId(currentTime));
							has = false;
						}
					}
				} else {
					// 如果没有保存过就生成用户ID
					has = false;
					uid = String.valueOf(generateUserId(currentTime));
				}
			}

			// Only the digits are kept, so an IMEI such as 35-123 becomes 35123; encodeBase31
			// parses this digit string as a long.
			String digits = keepDigits(uid);
			String encodedUid = encodeBase31(digits, 31);

			{
				// Record 1 holds the query-string form that readRecord(0) and every userId
				// extraction read back; D is the save time in milliseconds.
				final String info = "UID=" + encodedUid + "&D=" + currentTime + "&V="
						+ CLIENTVER + "&M=" + model + "&INFO=" + 0;

				byte[] b = info.getBytes();
				// 当前是否有记录
				if (store.getNumRecords() == 0) {
					// RMS record ids start at 1, so the first add creates record 1 and later saves
					// overwrite it in place.
					store.addRecord(b, 0, b.length);
				} else {
					// 第一条记录
					store.setRecord(1, b, 0, b.length);
				}
				store.closeRecordStore();
			}

			{ // 写入userInfo2
				store = RecordStore.openRecordStore(DB_USER_INFO + "2", true);
				// userInfo2 holds the same values joined without separators; readRecord(1) returns
				// it and computeSignKey hashes it.
				byte[] b = (encodedUid + currentTime + CLIENTVER + 0).getBytes();
				// 当前是否有记录
				if (store.getNumRecords() == 0) {
					store.addRecord(b, 0, b.length);
				} else {
					// 第一条记录
					store.setRecord(1, b, 0, b.length);
				}
				store.closeRecordStore();
			}

			// 如果之前没有用户标识就存储用户ID
			if (!has) {
				// Written only when the id came from neither the IMEI nor the saved file, so later
				// runs without an IMEI reuse it.
				FileStore.write(
						AppConfig.rootDir + DATA_DIR + DB_ID,
						uid.getBytes("UTF-8"));
			}
		} catch (RecordStoreFullException e) {
			e.printStackTrace();
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 二. 读取存储在客户端的用户信息
	 */
	public static String readRecord(int layer) {
		String result = null;
		// Layer 0 selects userInfo1 and any other value selects userInfo2. Because create is
		// false, a missing store throws RecordStoreNotFoundException, and the method returns null.
		if (layer == 0) {
			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore(DB_USER_INFO
						+ "1", false);
				if (store.getNumRecords() != 0) {
					result = new String(store.getRecord(1));
				}
				store.closeRecordStore();
				return result;
			} catch (RecordStoreFullException e) {
				e.printStackTrace();
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		} else {
			result = null;

			RecordStore store = null;
			try {
				store = RecordStore.openRecordStore(DB_USER_INFO
						+ "2", false);
				if (store.getNumRecords() != 0) {
					result = new String(store.getRecord(1));
				}
				store.closeRecordStore();
				return result;
			} catch (RecordStoreFullException e) {
				e.printStackTrace();
			} catch (RecordStoreNotFoundException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 返回用户Id
	 * 
	 * @return
	 */
	public static String getUserId() {
		String id = readRecord(0);
		if (id != null) {
			// Uses the same UID= prefix slicing as the URL builders, but without their exception
			// fallback.
			id = id.substring(4, id.indexOf("&D="));
		}
		return id;
	}

	/**
	 * 签名
	 * 
	 * @param aid
	 * @return
	 */
	private static String computeSignKey(int aid) {
		String md5Key = "SIGN_SALT_PLACEHOLDER";
		Md5Hasher md5Hash = new Md5Hasher();
		// The key joins the userInfo2 record, the action id, OEM id and platform id, and is
		// lowercased before hashing. The key prefix here differs from the one the URL builders
		// use.
		String key = readRecord(1) + aid + oemId + platformId;
		String sign = md5Hash.hash(md5Key + key.toLowerCase());
		return sign;
	}

	/**
	 * 返回手机铃声搜索的地址
	 * 
	 * @param keyword
	 *            关键字
	 * @param pgn
	 * @param size
	 * @return
	 */
	public static String ringSearchUrl(String keyword, int pgn, int size) {
		// 关键字编码
		keyword = UrlEncoder.encode(keyword, "UTF-8");

		// 构建url
		StringBuffer ringSearchStr = new StringBuffer();
		ringSearchStr.append(
				"http://m.player.example/EntCenter/KgPlayer/RingSearchOrder.aspx?")
				.append("k=").append(keyword).append("&playback=").append(pgn)
				.append("&length=").append(size).append("&imei=").append(
						AppConfig.imei).append("&ver=").append(CLIENTVER)
				.append("&os=").append(osType).append("&rptc=").append(143)
				.append("&sp=1").append("&Location_ID=").append(
						AppConfig.locationId);
		// Unlike most builders here, the result is not lowercased, so the encoded keyword and
		// other values keep their case.
		return ringSearchStr.toString();
	}

	/**
	 * Base31解码
	 * 
	 * @param id
	 * @param base
	 * @return
	 */
	public static String decodeBase31(String id, int base) {
		if (id == null) {
			return null;
		}
		// Each character's position in this 31-character alphabet is its digit value; encodeBase31
		// uses the same table.
		final String string62 = "089akmgxjrshynopqf57i1d23tvwbcz";
		long column = 1;
		long result = 0;
		for (int i = 0; i < id.length(); i++) {
			int index = string62.indexOf(id.charAt(i));
			if (index == -1) {
				return null;
			}
			// Digits are read low first: for a two-character id whose characters sit at positions
			// 7 and 3, result is 7 + 3*31 = 100. A character outside the alphabet returns null.
			result = result + column * index;
			column *= 31;
		}
		return String.valueOf(result);
	}

	/**
	 * 设置OEMID
	 * 
	 * @param oemId
	 */
	public static void setOemId(String oemId) {
		ServiceClient.oemId = oemId;
	}

	/**
	 * 设置客户端标识
	 */
	public static void setPlatformId(String platformId) {
		ServiceClient.platformId = platformId;
	}

	/**
	 * 根据型号生成code码
	 * 
	 * @param code
	 *            型号
	 */
	public static void setModel(String code) {
		if (code == null) {
			model = "";
			return;
		}
		// Example: " ABC123/1.0 " is trimmed and lowercased to abc123/1.0, then cut at the first
		// slash to abc123 before encoding; null sets model to empty.
		code = code.trim();
		code = code.toLowerCase();

		model = code;

		int pos = model.indexOf('/');
		if (pos != -1) {
			model = model.substring(0, pos);
		}

		model = UrlEncoder.encode(model, "UTF-8");
	}

	/**
	 * 生成UserId
	 * 
	 * @param seed
	 *            种子，一般使用时间
	 * @return UserId
	 */
	private static long generateUserId(long seed) {
		Random random = new Random(seed);
		// The seed's last eight digits form the high part, and a non-negative random number below
		// 100000000 forms the low part. For example, seed 1234567890123 gives 6789012300000000
		// plus that random part.
		long userId = ((seed % 100000000) * 100000000 + (random.nextInt() >>> 1)
				% 100000000);
		return userId;
	}

	/**
	 * 返回专题图片的地址
	 * 
	 * @param version
	 *            未使用，固定以 CLIENTVER 请求
	 * @param width
	 *            图片宽度
	 * @param height
	 *            图片高度
	 * @return 图片地址
	 */
	public static String subjectImageUrl(int version, int width, int height) {
		String md5Key = "SIGN_SALT_PLACEHOLDER23";
		Md5Hasher md5Hash = new Md5Hasher();

		String userInfo = readRecord(0);
		String userId = "";
		try {
			userId = userInfo.substring(4,userInfo.indexOf("&D="));
		} catch (Exception e) {
		}

		String sign = md5Hash.hash(md5Key + userId + getOemId() + CLIENTVER
				+ osType + (getIdUser() != null ? getIdUser() : "").toLowerCase());

		String imgUrl = "http://g.player.example/newmkg/ImgSubject.aspx?"
				+ "netver=" + NETVER + "&model=" + model + "&screenx="
				+ width + "&screeny=" + height + "&userid=" + userId + "&oemid="
				+ getOemId() + "&ver=" + CLIENTVER + "&os=" + osType
				+ (getIdUser() != null ? ("&IdUser=" + getIdUser()) : "")
				+ "&md5=" + sign;

		imgUrl = imgUrl.toLowerCase();
		return imgUrl;
	}

	/**
	 * 通过平台打开指定地址
	 */
	public static void openUrl(String url, MIDlet midlet) {
		if (url == null) {
			return;
		}
		try {
			if (url == null) {
				return;
			}
			midlet.platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String readImei() {
		try {
			String imei;
			String lowerModel = model.toLowerCase();
			// Property names are chosen by model prefix or exact model name, with a generic
			// property as the fallback; model is already lowercased by setModel.
			if (lowerModel.startsWith("sonyericsson")) {
				imei = System.getProperty("com.sonyericsson.imei");
				if (imei == null) {
					imei = System.getProperty("com.sonyericsson.IMEI");
				}
			} else if (lowerModel.startsWith("nokia")) {
				imei = System.getProperty("phone.imei");
				if (imei == null || "".equals(imei)) {
					imei = System.getProperty("com.nokia.IMEI");
				}
				if (imei == null || "".equals(imei)) {
					imei = System.getProperty("com.nokia.mid.imei");
				}
			} else if (lowerModel.equals("moto")) {
				imei = System.getProperty("phone.IMEI");
			} else if (lowerModel.equals("siemens")) {
				imei = System.getProperty("com.siemens.IMEI");
			} else {
				imei = System.getProperty("phone.imei");
			}
			return imei;
		} catch (Exception e) {
			// This also catches a null model, so callers get null rather than an exception.
			return null;
		}
	}

	/**
	 * 去除指定字符串中的不是数字的字符
	 * 
	 * @param info
	 *            指定的字符串
	 * @return 返回不含非数字字符的字符串
	 */
	private static String keepDigits(String info) {
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < info.length(); i++) {
			char c = info.charAt(i);
			if (c >= '0' && c <= '9') {
				temp.append(c);
			}
		}
		return temp.toString();
	}

	/**
	 * Base31编码，低位在前；数值不大于0时返回null
	 */
	private static String encodeBase31(String long31, int base) {
		if (long31 == null) {
			return null;
		}
		final String string62 = "089akmgxjrshynopqf57i1d23tvwbcz";
		String result = "";
		// The input must be a non-empty decimal string, as keepDigits produces from ids that
		// contain digits.
		long l2 = Long.parseLong(long31);
		if (l2 <= 0) {
			return null;
		}
		// Example: 100 first emits digit 100 % 31 = 7, then stops at 3 since 3 <= 30, giving the
		// characters at positions 7 and then 3; decodeBase31 turns that back into 100.
		for (; l2 > 30; l2 /= 31) {
			int i = (int) (l2 % 31);
			result = result + string62.charAt(i);
		}
		return result + string62.charAt((int) l2);
	}

	/**
	 * Sent as ver and hashed in the MD5-signed URLs; it is also the version the update and subject
	 * tasks receive, whatever version argument is passed.
	 */
	static final int CLIENTVER = 29600;

	/** 用户id存放 */
	private static final String DB_ID = "id2";

	/** 协议版本 */
	static final String NETVER = "23";

	/** id文件保存的地方 */
	private static final String DATA_DIR = "Player/data/";

	/** 用户信息 */
	private static final String DB_USER_INFO = "userInfo";

	/**
	 * osType, model, oemId, platformId and idUser feed both the query strings and the hashes, so
	 * changing one mid-session changes later signatures.
	 */
	public static int osType;

	/**
	 * Set from the update response through setIdUser; while it is null, IdUser is left out of URLs
	 * and an empty string is hashed in its place.
	 */
	private static String idUser = null;

	public static String model;

	private static String oemId;

	private static String platformId;

	/**
	 * While null, the default image and lyric hosts are used; both are set from each update
	 * response.
	 */
	private static String imgHost = null;
	
	private static String krcHost = null;

	/**
	 * These loaders are shared with task threads and their timeout classes, and the start methods
	 * create them on first use.
	 */
	static HttpLoader updateConnection;

	static HttpLoader subjectConnection;

	static HttpLoader clickConnection;

	static String getOemId() {
		return oemId;
	}

	static String getIdUser() {
		return idUser;
	}

	public static void setIdUser(String idu) {
		// Only the first non-null value is kept; once it is set, later calls are ignored.
		if (idUser == null) {
			idUser = idu;
		}
	}

	public static void setImageHost(String imgHost) {
		// Overwritten on every call, and a null value restores the default host.
		ServiceClient.imgHost = imgHost;
	}
	
	public static void setKrcHost(String krcHost) {
		ServiceClient.krcHost = krcHost;
	}
}
