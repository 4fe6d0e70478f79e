/*
 * Turns each operation into one request: a CydetorAgentSession is built with a COMMAND attribute
 * and the operation's own attributes, wrapped in a CydetorAgentMessage and passed to agent.send
 * for serviceURL, and then the reply session's CODE, COMMAND or payload attribute is read. The
 * agent, serviceURL and appCode are fetched once in the constructor and shared by all the sending
 * methods. Agent sessions are keyed appCode + "_" + jsid, so for a given jsid addAgent,
 * removeAgent and getCydetor address the same entry. getCydetor checks the agent's local store
 * with agent.get before going to the network. getMappingInfo reads the database through DBUtil
 * instead of the agent.
 */
package com.cydetor;

import com.cydetor.model.meritz.SSOAuth;
import com.cydetor.model.meritz.User;
import com.wow.cydetor.agent.CydetorAgent;
import com.wow.cydetor.agent.CydetorAgentMessage;
import com.wow.cydetor.agent.CydetorAgentSession;
import com.wow.cydetor.session.ISession;
import com.wow.cydetor.session.ISessionMessage;

import java.util.HashMap;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps requests to the Cydetor service. Each call builds a CydetorAgentSession with a COMMAND
 * attribute, sends it to serviceURL, and reads CODE and COMMAND from the reply. Errors are printed
 * or logged and swallowed, so callers get default return values instead of exceptions.
 */
public class API implements Const{

	/**
	 * Obtained from CydetorAgent.getInstance() in the constructor; every send, local lookup and
	 * local add in this class goes through it.
	 */
	private CydetorAgent agent = null;
	
	private String serviceURL = "";	
	/**
	 * Third constructor argument of each outgoing session, and the prefix of agent-session ids of
	 * the form appCode_jsid.
	 */
	private String appCode = "";
	
	/**
	 * Logger named "process" that receives one outcome line per call; stack traces also go to
	 * standard error through printStackTrace.
	 */
	private Logger  processLog          = LoggerFactory.getLogger("process") ;
	
	/**
	 * agent 클래스에서 serviceURL, appCode 가져오기 
	 */
	public API(){
		// These fields are set only here, whereas enableAgent reads the "enable" property again on
		// every call.
		agent = CydetorAgent.getInstance();		
		serviceURL = agent.getProperty(SERVICE_URL);
		appCode = agent.getProperty(APP_CODE);
	}

	/**
	 * # agent 기능제어 – enable 설정값 ("false" 일 때만 비활성)
	 */
	public boolean enableAgent(){		
		String agentEnable = agent.getProperty("enable");
		// A missing property means enabled, and only the exact, case-sensitive string "false"
		// disables, so "FALSE" or "no" leave the agent on.
		if(agentEnable == null)
			return true;
		else if(agentEnable.equals("false"))				
			return false;	
		else	
			return true;	
	}
		
	/**
	 * # API – 정책 수행 
	 */		
	public String carryOut(String PolicyName, User user){		
		// Stays "" unless the reply CODE is CODE_SUCCESS, so a failed send and a non-success reply
		// give the same empty result.
		String policy_report = "";		
		
		String code = "";
		
		// A disabled agent returns POLICY_Deny before any session is built, which also makes
		// carryOutB return false.
		if(!enableAgent()){
			return POLICY_Deny;	// agent 연결 비활성화 상태에서 결과 반환
		}		
		
		// HTTP 통신 클래스 제작 
		ISession commSession = 
				new CydetorAgentSession
				("send_id_"+ user.getSSOID() +"_"+System.currentTimeMillis(),"policy_checker",appCode);
		// The id is "send_id_", the SSO id and the current millis joined by underscores, with
		// "policy_checker" as the second constructor argument; carryOutAll builds the same shape.
		commSession.setAttribute(CMD,CMD_CARRYOUT_POLICY);
		commSession.setAttribute(WSO_Policy_User,user);
		commSession.setAttribute(WSO_Policy,PolicyName);
		
		ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
		
		try {
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);	
			
			code = (String)retSession.getSession().getAttribute(CODE);
			// Putting the constant first lets a reply without CODE fall through without throwing.
			if(CODE_SUCCESS.equals(code)){
				// REPORT is cast to String here, while carryOutAll reads the same key as String[]
				// for CMD_CARRYOUT_POLICY_ALL.
				policy_report = (String)retSession.getSession().getAttribute("REPORT");						
			}	
		} catch (Exception e) {
			// A failed send or a failed cast leaves policy_report as "", the same value a
			// non-success reply gives.
			e.printStackTrace();
		}			
		return policy_report;
	}
	
		
	/**
	 * # API – 정책 수행 (논리값으로 가져오기)
	 */	
	public boolean carryOutB(String PolicyName, User user){	
		String data = carryOut(PolicyName, user);		
		// With the constant first, "" (failure), POLICY_Deny or any other report maps to false;
		// only "allow" gives true.
		if(POLICY_Allow.equals(data)){
			return true;
		}else{
			return false;
		}
	}
	
	
	/**
	 * # API – 정책 ALL 수행 (AA, AL, DA, DL을 한번에 수행함)
	 */	
	public HashMap<String,String> carryOutAll(User user){	
		
		// Returned empty on failure, so callers must not assume all four keys are present.
		HashMap<String,String> hm = new HashMap<>();
		
		String[] policy_report = null ;		
		String code = "";
		
		// HTTP 통신 클래스 제작 
		ISession commSession = 
				new CydetorAgentSession
				("send_id_"+user.getSSOID()+"_"+System.currentTimeMillis(),"policy_checker",appCode);
		// There is no enableAgent check here, so this request is sent even when carryOut would
		// return POLICY_Deny at once.
		commSession.setAttribute(CMD,CMD_CARRYOUT_POLICY_ALL);
		commSession.setAttribute(WSO_Policy_User,user);
		
		ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
		
		try{
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);	
			
			code = (String)retSession.getSession().getAttribute(CODE);
			
			if(CODE_SUCCESS.equals(code)){
				policy_report = (String[])retSession.getSession().getAttribute("REPORT");		
				
				// REPORT must be a String[] ordered AA, AL, DA, DL; with a two-element array, AA
				// and AL are put, index 2 throws, the catch absorbs it, and the map comes back
				// with just those two keys.
				hm.put("AA", policy_report[0]);
				hm.put("AL", policy_report[1]);
				hm.put("DA", policy_report[2]);
				hm.put("DL", policy_report[3]);
			}	
		}catch(Exception e){			
			e.printStackTrace();
		}		
		
		return hm;
	}
	
	
	/**
	 * # API – 새로운 사용자 세션을 생성
	 */
	public void createCydetor(User user){			
		// Sends the User and its SSOAuth under WSO_User and WSO_Auth, the same keys getCydetorUser
		// later reads back from a CMD_BROWSE_SWESSION reply.
		ISession commSession = 
				new CydetorAgentSession
				("send_id_"+ user.getSSOID() +"_"+System.currentTimeMillis(),"session_maker",appCode);
		commSession.setAttribute(CMD,CMD_CREATE_SWESSION);		
		commSession.setAttribute(WSO_User,user);
		commSession.setAttribute(WSO_Auth,user.getAuth());                
		ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
		try {
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);	
			String code = (String)retSession.getSession().getAttribute(CODE);
            
            // The reply CODE is only logged, not returned; the logged id takes a fresh timestamp,
            // so it may differ from the id that was sent.
            processLog.info("API createCydetor : {} by session_maker - {}" , code,"send_id_"+ user.getSSOID() +"_"+System.currentTimeMillis() ) ;
            
		} catch (Exception e) {
			e.printStackTrace();
            processLog.error("API createCydetor : "+e.getMessage()) ;			
		}			
	}
	
	
	
	/**
	* # API – 웹 서버단의 사용자 세션을 제거             
    */
	public void removeCydetor(String userid){			
		ISession commSession = 
				new CydetorAgentSession
				("send_id_"+userid+"_"+System.currentTimeMillis(),userid,appCode);
		commSession.setAttribute(CMD,CMD_REMOVE_SWESSION);
		ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
		try {
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);
			
			String code = (String)retSession.getSession().getAttribute(CODE);
            
            processLog.info("API removeCydetor : {} by session - {}" , code,"send_id_"+userid+"_"+System.currentTimeMillis() ) ;
		} catch (Exception e) {           
			e.printStackTrace();
            
            processLog.error("API removeCydetor : "+e.getMessage()) ;
		}			
	}

    
	/**
	 * # API – 허용 IP 정책 항목을 추가
	 */
    public void addPolicyAL(String userid, String newIP, String oldIP, String remark, boolean nowAdopt){			
        ISession commSession = 
				new CydetorAgentSession
				("send_id_"+userid+"_"+System.currentTimeMillis(),userid,appCode);
        commSession.setAttribute(CMD,CMD_ADD_POLICY_ITEM);
        commSession.setAttribute(PCO_TOBE_IP,newIP);
        commSession.setAttribute(PCO_ASIS_IP,oldIP);
        commSession.setAttribute(PCO_COMMENT,remark);
        // nowAdopt travels as the string "TRUE" or "FALSE", not as a Boolean.
        commSession.setAttribute(PCO_REALTIME_LOADING, nowAdopt ? "TRUE" :"FALSE");
        
        ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
        
        try {
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);
			
			String code = (String)retSession.getSession().getAttribute(CODE);
            
            processLog.info("API addPolicyAL : {} by session - {}" , code,"send_id_"+userid+"_"+System.currentTimeMillis() ) ;
		} catch (Exception e) {           
			e.printStackTrace();
            
            processLog.error("API addPolicyAL : "+e.getMessage()) ;
		}	
    }
	
    
	
	/**
	 * # API – 에이전트 세션을 추가 
	 */
	public void addAgent(String jsid, String userid, String ssoToken){			
		ISession commSession = 
				new CydetorAgentSession
				(appCode+"_"+jsid,userid,appCode);
		commSession.setAttribute(CMD,CMD_ADD_AWESSION);
		commSession.setAttribute(WSO_AuthToken,ssoToken);
		ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
		try {
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);	
			String code = (String)retSession.getSession().getAttribute(CODE);
			if(CODE_SUCCESS.equals(code)){
				// Only on CODE_SUCCESS is the request session itself cached locally; its CODE and
				// CMD attributes are dropped first so the stored copy no longer carries the
				// command.
				commSession.removeAttribute(CODE);
				commSession.removeAttribute(CMD);
				agent.add((CydetorAgentSession)commSession);
				
				processLog.info("API addAgent : {} by session - {}" , code,appCode+"_"+jsid ) ;
				
			}else{
				// A non-success reply is logged at error level, and nothing is cached.
				processLog.error("API addAgent : {} by session - {}" , code,appCode+"_"+jsid ) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
			
			processLog.error("API addAgent : "+e.getMessage()) ;
		}			
	}
	
	

	/**
	 * # API – 에이전트 세션을 제거 
	 */  
	public void removeAgent(String jsid, String userid){			
		ISession commSession = 
				new CydetorAgentSession
				(appCode+"_"+jsid,userid,appCode);
		// Sends the removal for the same appCode_jsid key addAgent used; the reply CODE is only
		// logged.
		commSession.setAttribute(CMD,CMD_REMOVE_AWESSION);
		ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
		try {
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);	
			
			String code = (String)retSession.getSession().getAttribute(CODE);
            
            processLog.info("API removeAgent : {} by session - {}" , code,appCode+"_"+jsid ) ;            
                
		} catch (Exception e) {          
			e.printStackTrace();
            
            processLog.error("API removeAgent : "+e.getMessage()) ;  
		}			
	}
	
	
	/**
	 * # API – 세션에 에이전트 정보(쿠키)를 저장 및 확인 (동시에 수행)
	 */
	public String getCydetor(String jsid, String userid, String ssoToken){	
		String retCommand = "" ;
		
		try {
			
			// Local lookup first: a hit returns STATUS_AGENT_SESSION_FOUND with no network call.
			CydetorAgentSession agentSession = agent.get(appCode+"_"+jsid);
			
			if(agentSession==null){	// 에이전트세션에 해당 정보가 없으면 ... 
				
				ISession sendSession = 
						new CydetorAgentSession
						(appCode+"_"+jsid,userid,appCode);
				sendSession.setAttribute(CMD,CMD_BROWSE_AWESSION);
				sendSession.setAttribute(WSO_AuthToken,ssoToken);
				ISessionMessage req_msg = new CydetorAgentMessage(3,sendSession);

				ISessionMessage ret_msg = agent.send(serviceURL, req_msg);
				
				// Here the reply's COMMAND, not its CODE, carries the outcome, and its value
				// becomes this method's result.
				retCommand = (String)ret_msg.getSession().getAttribute(CMD);
				
				// Only these two replies are cached; any other COMMAND, null included, is returned
				// without touching the local store.
				if(STATUS_AGENT_SESSION_FOUND.equals(retCommand)){			
					CydetorAgentSession addSession = (CydetorAgentSession)ret_msg.getSession();
					// The two branches differ only in the state they set (10 here, 12 below)
					// before agent.add stores the reply session.
					addSession.setState(10);					
					agent.add(addSession);				
				}else if(CMD_MAKE_DUMMY.equals(retCommand)){
					// 서버에는 사용자 요청 인스턴스 세션이 있는데, 에이전트 상에는 없는 상태
					CydetorAgentSession addSession = (CydetorAgentSession)ret_msg.getSession();
					
					addSession.setState(12);					
					agent.add(addSession);			
				}					
			}else{  
				// 에이전트 내에서 찾아냄 ... (정책 수행을 해야 함으로)							
				retCommand = STATUS_AGENT_SESSION_FOUND;				
			}				
		}catch(NullPointerException ne){      
			// A null reply or a null reply session ends up here; this catch has to precede the
			// Exception catch for the case to get its own code.
			retCommand = ERR_NULL_POINTER_EXCEPTION ;
			
			processLog.error("API getCydetor : "+ne.getMessage()) ;
        }catch(Exception e) {              
			e.printStackTrace();
			
			retCommand = ERR_EXCEPTION ;
            
            processLog.error("API getCydetor : "+e.getMessage()) ;            
		}
		
		return retCommand;  
	}
	
	
	/**
	 * # API – 사용자 세션 유무를 확인 => Boolean
	 */
	
    public boolean hasServerSession(String userid){			
		ISession commSession = 
				new CydetorAgentSession
				("send_id_"+userid+"_"+System.currentTimeMillis(),userid,appCode);
		commSession.setAttribute(CMD,CMD_BROWSE_SWESSION);
		
		ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
		
		boolean bRet = false;
		int count = 0;
		
		try {
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);	
			
			String code = (String)retSession.getSession().getAttribute(CODE);
			
			// Unboxing a missing COUNT throws NullPointerException, which the catch turns into
			// false; any positive count means a server session exists.
			count = (Integer)retSession.getSession().getAttribute("COUNT");
			if(count > 0){
				bRet = true;
			}else{
				bRet = false;
			}
            
            processLog.info("API hasSeverSession : {} by session_finder - {}" , code,"send_id_"+userid+"_"+System.currentTimeMillis() ) ;            
		} catch (Exception e) {            
			e.printStackTrace();
            processLog.error("API hasSeverSession : "+e.getMessage()) ;  
		}			
		return bRet;		
	}		

	/**
	 * Delegates unchanged to hasServerSession.
	 */
	public boolean hasSeverSession(String userid){		
		return hasServerSession(userid);
	}	
    
    
    /**
     * # API – 서버 세션의 사용자 정보를 가져옴 (조회 실패 시 null 반환)
     */
	
	public User getCydetorUser(String userid){
		
		User userRet = null;
		ISession commSession = 
				new CydetorAgentSession
				("send_id_"+userid+"_"+System.currentTimeMillis(),userid,appCode);
		commSession.setAttribute(CMD,CMD_BROWSE_SWESSION);
		ISessionMessage commSession_msg = new CydetorAgentMessage(3,commSession);
		try {
			ISessionMessage retSession = agent.send(serviceURL, commSession_msg);
			
			String code = (String)retSession.getSession().getAttribute(CODE);
			// Reads the WSO_User and WSO_Auth keys that createCydetor sent; auth is attached to
			// the returned User only when present.
			User user = (User)retSession.getSession().getAttribute(WSO_User);
			SSOAuth auth = (SSOAuth)retSession.getSession().getAttribute(WSO_Auth);
			userRet = user;
			// When the reply has no User, userRet is null; a non-null auth then makes setAuth
			// throw, the catch absorbs it, and null is returned all the same.
			if(auth!=null){
				userRet.setAuth(auth);
			}
            
            processLog.info("API getSessionUser : {} by session_finder - {}" , code,"send_id_"+userid+"_"+System.currentTimeMillis() ) ;            
		} catch (Exception e) {            
			e.printStackTrace();
            processLog.error("API getSessionUser : "+e.getMessage()) ;
		}			
		return userRet;
	}	
	
	
	
	public String[] getMappingInfo(String userid){		
		
		Vector<String>  v = new Vector<>();
		
		// 사용자 ID 일치 여부는 조회 결과에서 확인
		String sql = "select data from T_CYDETOR_MATTERS WHERE policycode='AL' and allowed='DY' and itemcode='MP' and metacode='NR'";		
		// The query filters only by fixed codes ('AL' is POLICY_AuthIP_Allow, 'DY' is
		// POLICY_Deny_Code), so every matching row is fetched and then narrowed to this user in
		// the loop.
		Vector<HashMap<String, Object>> rows = DBUtil.getResultSet(sql);
		
		for(HashMap<String, Object> hm : rows){
			String value = (String)hm.get("data");
			if(value == null)
				continue;
			// Each data value is read as "userid;value": for userid "u1", the row "u1;X" adds "X",
			// while "u2;Y", or "u1;" (split drops the trailing empty field), is skipped; fields
			// after the second are ignored.
			String[] data = value.split(";");
			
			if(data.length > 1 && data[0].equals(userid))
				v.add(data[1]);
		}		
		// Matches keep query order, and when nothing matches an empty array is returned.
		String[] ret = v.toArray(new String[v.size()]);				
		return ret;		
	}	
	
}
