/*
 * Static helpers for the package: reading one cookie from a servlet request, loading and saving
 * Properties as XML, formatting epoch-millisecond strings or longs as text, and keeping a per-day
 * counter. Most methods catch their own exceptions and print the stack trace, falling back to "-",
 * an empty Properties or a partly built string instead of throwing. getLongTime instead lets
 * ParseException reach its caller. addServerMonitor builds its key with getPropName and stores the
 * count in the CydetorSessionManager singleton's properties.
 */
package com.cydetor;

import com.wow.cydetor.session.CydetorSessionManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

public class Common{

    public static String getCookieValue(HttpServletRequest request, String CookieName)
    {
    	// Returns "" when the request has no cookies at all but null when cookies exist and none
    	// is named CookieName, so callers must handle both; the first case-sensitive name match
    	// wins.
    	String cookieValue = null;

    	Cookie cookie = null;
    	Cookie[] cookies = request.getCookies();

    	// 모든 쿠키가 만료가 되면 null이 발생 한다고해서 방어..
    	if(cookies == null) return "";

    	for (int i = 0; i < cookies.length; i++)
    	{
    		cookie = cookies[i];

    		if (cookie.getName().equals(CookieName))
    		{
    			cookieValue = cookie.getValue();
    			break;
    		}
    	}

    	return cookieValue;
    }    
    
	
	// 프로퍼티를 XML 파일로 저장
	public static void WriteProperties(Properties prop, String filename)
	{
		// Overwrites filename with the entries as UTF-8 XML under the fixed comment "Temporary
		// Properties"; failures are only printed.
		try (OutputStream output = new FileOutputStream(filename)) {

			prop.storeToXML(output, "Temporary Properties", "UTF-8");

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public static void ReadProperties(String filename)
	{
		Properties prop = new Properties();

		try (InputStream input = new FileInputStream(filename)) {
			// load a properties file
			prop.loadFromXML(input);

			// The loaded entries are only listed to standard output; nothing is returned.
			prop.list(System.out);

		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	// Properties 전달
	public static Properties getProperties(String filename)
	{
		Properties prop = new Properties();

		try (InputStream input = new FileInputStream(filename)) {
			// load a properties file
			prop.loadFromXML(input);

		} catch (IOException ex) {
			// A missing file yields an empty Properties; any IOException, including the one raised
			// for malformed XML, is printed, not thrown.
			ex.printStackTrace();
		}


		return prop;
	}

	public static Properties getProperties()
	{
		Properties prop = new Properties();

		try {

			// 현재 내 클래스 위치
			System.out.println(Common.class.getResource("").getPath());

			// com/agent.xml, named from the classpath root so that it is found in a jar too
			InputStream input = Common.class.getResourceAsStream("/com/agent.xml");
			// Not found: handled like a missing file, with no entries loaded.
			if (input == null) throw new FileNotFoundException("/com/agent.xml");

			// load a properties file
			try {
				prop.loadFromXML(input);
			} finally {
				// Closed in finally so the stream is released even when parsing fails.
				input.close();
			}

		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return prop;
	}

	public static long getLongTime(String today) throws ParseException
	{
		// "yyyy/MM/dd" 형식의 날짜를 밀리초로 변환
		DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
		// Parsing uses the JVM default time zone, so the result is that day's local midnight; a
		// malformed string throws ParseException to the caller, and both values are echoed to
		// standard output.
		Date date = formatter.parse(today);
		long dateInLong = date.getTime();

		System.out.println("date = " + date);
		System.out.println("dateInLong = " + dateInLong);

		return dateInLong;
	}

	public static String getDateFromLAT(String LAT)
	{

		String returns = "-";
		if(LAT == null || "".equals(LAT)) return returns;

		try{

			// new Long parses decimal text; input such as "abc" or "1.5" throws
			// NumberFormatException, which is caught and leaves "-".
			long milliseconds = new Long(LAT);
			// Formatted in the JVM default time zone, as in each overload below.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date resultdate = new Date(milliseconds);


			returns = sdf.format(resultdate);

		}catch(Exception e){
			e.printStackTrace();
		}

		return returns;
	}

	public static String getDateFromLAT(long LAT)
	{
		String returns = "-";
		if(LAT < 0) return returns; // invalid case

		try{

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date resultdate = new Date(LAT);


			returns = sdf.format(resultdate);

		}catch(Exception e){
			e.printStackTrace();
		}

		return returns;
	}
	public static String getDateFromLAT(String LAT, String dateFormat)
	{

		String returns = "-";
		if(LAT == null || "".equals(LAT)) return returns;

		try{

			long milliseconds = new Long(LAT);
			// A null or malformed pattern makes the SimpleDateFormat constructor throw, which is
			// caught and leaves "-".
			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Date resultdate = new Date(milliseconds);


			returns = sdf.format(resultdate);

		}catch(Exception e){
			e.printStackTrace();
		}

		return returns;
	}

	public static String getDateFromLAT(long LAT, String dateFormat)
	{
		String returns = "-";
		if(LAT < 0) return returns; // invalid case

		try{

			SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
			Date resultdate = new Date(LAT);


			returns = sdf.format(resultdate);

		}catch(Exception e){
			e.printStackTrace();
		}

		return returns;
	}

	// 전달받은 PartsName + System Date 의 접합된 값을 리턴
	public static String getPropName(String partsName)
	{
		String returns = "";

		try{

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date resultdate = new Date(System.currentTimeMillis());


			returns = sdf.format(resultdate);

		}catch(Exception e){
			e.printStackTrace();
		}

		// The WAIN system property follows a dot, and when it is unset the concatenation writes
		// "null": "CREATE_CNT" becomes "CREATE_CNT", the 8-digit day and ".null".
		return partsName + returns + "." + System.getProperty("WAIN");
	}

	public static String getPropName(String partsName, String instance)
	{
		String returns = "";

		try{

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			Date resultdate = new Date(System.currentTimeMillis());


			returns = sdf.format(resultdate);

		}catch(Exception e){
			e.printStackTrace();
		}

		// Same key shape as above, with instance in place of the WAIN property.
		return partsName + returns + "." + instance;
	}

	/**
	 * Being synchronized on Common.class, the read, increment and write run as one step against
	 * other calls of this method in the same JVM, so two concurrent calls add 2, not 1.
	 */
	public static synchronized void addServerMonitor(String partsName)
	{
		CydetorSessionManager s_mgr = CydetorSessionManager.getInstance() ;

		// The key includes today's yyyyMMdd, so each calendar day counts under a new key, starting
		// again.
		String propName = getPropName(partsName);

		String data = s_mgr.getProperty(propName);

		// A stored "4" becomes "5", an absent value becomes "1", and an unparseable value such as
		// "x" is reset to "0", not 1.
		int iData = 0;
		if(data != null)
		{
			try{
			iData = Integer.parseInt(data);
			iData++;
			}catch(Exception e){
				e.printStackTrace();
				iData = 0;
			}
		}else{
			// 현재값이 없으면 그냥 1로 설정 하자 
			iData = 1;
		}

		s_mgr.setProperty(propName, String.valueOf( iData ), true);
	}

}
