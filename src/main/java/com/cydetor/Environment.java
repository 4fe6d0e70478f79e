/*
 * Keeps an in-memory table of ConfigAgent records keyed by license and saves it to a
 * Kryo-serialized file. initialize loads the table from the file at envDataPath, or creates the
 * file holding an empty table. setAgent and setConfigAgent add or replace entries,
 * addAgentSmartQue updates a rolling result window on every agent with a matching monitor URL, and
 * writeEnv saves the table. The table is a static field, so every Environment instance shares it,
 * and getInstance hands out one lazily created object. Call setEnvDataPath before initialize to
 * use a path other than the built-in default.
 */
package com.cydetor;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.cydetor.model.ConfigAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Environment {
    
    /**
     * Created on the first getInstance call and returned from then on.
     */
    private static Environment instance = null;
    Logger log = LoggerFactory.getLogger("process");
    /**
     * Stays null until setEnvDataPath is called or initialize falls back to its default path.
     */
    private String envDataPath = null;
    
    private String defaultServiceURL = "/cydetor/ws_service.jsp";
    
    /**
     * Static, so all instances see the same map; initialize replaces the whole map object with the
     * one read from the file.
     */
    private static ConcurrentHashMap<String, ConfigAgent> agentList = null;


    public Environment() {
        // Each construction swaps in a new empty shared map, so entries added through an earlier
        // instance are no longer seen.
        agentList = new ConcurrentHashMap<String, ConfigAgent>();
    }
    
    public static Environment getInstance() {
        if (instance == null) {
            instance = new Environment();
        }
        return instance;
    }    
    
    /**
     * Logs the path after initialize so that a default path chosen there shows in the log.
     */
    public void setEnvironment() {
        log.info("Environment SETTING START");
        initialize();
        log.info("   Default Data Read from "+envDataPath);
        log.info("Environment SETTING END");
    }

    public void initialize() {
        if (envDataPath == null) {
            envDataPath = "/storage/cydetor/wessiondemo/Server/WEB-INF/environment.dat"; 
        }
        
        try {
            File f = new File(envDataPath);
            
            // createNewFile returns true only when the file was missing and has now been made; an
            // empty map is written to it then, so later reads find valid Kryo data.
            if (f.createNewFile()) {
                agentList = new ConcurrentHashMap<String, ConfigAgent>();
                writeEnv(f, agentList);
            } else {
                agentList = readEnv(f);
            }
            
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void setEnvDataPath(String envDataPath) {
        this.envDataPath = envDataPath;
    }

    public String getEnvDataPath() {
        return this.envDataPath;
    }    
    
    /**
     * Sets only name, host, IP, port and instance; an existing agent keeps its other fields, such
     * as monitor and service URLs, while a new one leaves them unset.
     */
    public void setAgent(String license, String appName, String serverHost, String serverIP, String serverPort, String instanceName) {
        ConfigAgent agent = agentList.get(license);
        
        if (agent == null) {
            agent = new ConfigAgent();
            
            agent.setLicenseName(license);
            agent.setAppName(appName);
            agent.setAppServerHost(serverHost);
            agent.setAppServerIP(serverIP);
            agent.setAppServerPort(serverPort);
            agent.setAppInstance(instanceName);
            
            agentList.put(license, agent);
        } else {
            // The same object is taken out and put back under the same key, so the net result is
            // the existing agent with its fields overwritten.
            agentList.remove(license);
            
            agent.setLicenseName(license);
            agent.setAppName(appName);
            agent.setAppServerHost(serverHost);
            agent.setAppServerIP(serverIP);
            agent.setAppServerPort(serverPort);
            agent.setAppInstance(instanceName);
            
            agentList.put(license, agent);
        }
    }
    
    public void setConfigAgent(ConfigAgent agent) {
        System.out.println("setConfigAgent : "+agent.getLicenseName());
        System.out.println("agentList size : "+agentList.size());
        
        // Unlike setAgent, an existing entry is replaced by the whole incoming object, so none of
        // the old object's fields carry over.
        if (agentList.get(agent.getLicenseName()) == null) {    // NEW
            
            agentList.put(agent.getLicenseName(), agent);
            
            log.info("Environment ADD");
            log.info("   NEW DATA : "+agent.toString());
        } else  {   // UPDATE
            
            // The previous object is kept only to write it to the log.
            ConfigAgent oldAgent = agentList.get(agent.getLicenseName());
            agentList.remove(agent.getLicenseName());
            agentList.put(agent.getLicenseName(), agent);
            
            log.info("Environment Changed");
            log.info("   OLD DATA : "+String.valueOf(oldAgent));
            log.info("   NEW DATA : "+agent.toString());
        }
    }
    
    public ConfigAgent getConfigAgent(String license) {
        return agentList.get(license);
    }
    
    /**
     * Returns the shared map itself, so changes made by callers change this table.
     */
    public ConcurrentHashMap<String, ConfigAgent> getAgentList() {
        return agentList;
    }
    
    public Set<String> getAgentListSet() {
        return agentList.keySet();
    }
    
    /**
     * @param appName
     * @return Vector<String>
     * @desr Agent 로부터 받은 appName 을 가지고 service url 목록을 생성.
     */
    public Vector<String> getAgentServiceURL(String appName) {
        Vector<String> v = new Vector<String>();
        
        // An empty table gives null, while a table with no agent of that appName gives an empty
        // Vector; callers must handle both.
        if ((agentList == null) || (agentList.isEmpty())) {
            return null;
        } else {
            Set<String> licenses = agentList.keySet();
            
            for (String license : licenses) {
                ConfigAgent agent = agentList.get(license);
                
                // appName must not be null, since equals is called on it.
                if (appName.equals(agent.getAppName())) {
                    String url = agent.getAppServiceURL();
                    if ((url == null) || ("".equals(url))) {
                        url = "http://"+agent.getAppServerIP()+":"+agent.getAppServerPort()+defaultServiceURL;
                    }
                    v.add(url);
                }
            }
            
            return v;
        }
        
    }
    
    /**
     * @param license
     * @return String
     * @desr license 에 해당하는 agent 의 service url 을 리턴.
     */
    public String getAgentServiceURL_license(String license) {
        if ((agentList == null) || (agentList.isEmpty())) {
            return null;
        } else {
            
            ConfigAgent agent = agentList.get(license);
            
            if (agent != null) {
                // Unlike getAgentServiceURL, this does not build a default URL, so it can return
                // null for a known license.
                return agent.getAppServiceURL();
            } else {
                return null;
            }            
        }
    }    
    
    /**
     * @param license
     * @return String
     * @desr license 에 해당하는 agent 의 application name 을 리턴
     */
    public String getAgentName(String license) {
        // An unknown license gives null.
        ConfigAgent agent = agentList.get(license);
        
        return (agent == null) ? null : agent.getAppName();
        
    }
    
    
    public void getAgentStatus(String license) {
        
    }

    /**
     * @param license
     * @param io
     * @desr IO 정보를 설정한다.
     */   
    public void setAgentIO(String license, int io) {
        // The license must already be in the table; otherwise getConfigAgent returns null and the
        // next call throws NullPointerException.
        ConfigAgent agent = getConfigAgent(license);
        agent.setAgentIO(io);
    }
    
    public void setAgentVM(String license, int vm) {
        ConfigAgent agent = getConfigAgent(license);
        agent.setAgentVM(vm);
    }
    
    /**
     * @param monitor_url
     * @param trans_over
     * @desr Agent Session 의 IO 정보중에 ws_monitor 에서 받은 정보를 동기화
     */
    public void addAgentSmartQue(String monitor_url, boolean trans_over) {
        
        // The window length is fixed at 100 here and does not follow SmartQue.setSize.
        int quesize = 100;
        System.out.println("addAgentSmartQue monitor_url : "+monitor_url);
        System.out.println("\t agentList.size() : "+agentList.size());
        Set<String> keys = agentList.keySet();
        for (String license: keys) {
            ConfigAgent agent = agentList.get(license);
           
            // An agent without a monitor URL, such as one from setAgent, is skipped.
            if ((agent == null) || (!monitor_url.equals(agent.getAppMonitorURL()))) {
                continue;
            }
            
            String quedata = agent.getAppSmartQue();
            
            
            StringBuffer sb = null;
            // An agent with no window yet starts with 100 '1' characters.
            if (quedata == null) {
                sb = new StringBuffer();
                for (int k = 0; k < quesize; k++) {
                    sb.append(1);
                }
            } else {
                sb = new StringBuffer(quedata);
            }
        
            // Example: a fresh window of 100 ones with trans_over false becomes "0" followed by
            // 100 ones, 101 characters, and deleting index 100 drops the oldest character at the
            // end.
            sb.insert(0, (trans_over ? 1 : 0));
            sb.deleteCharAt(quesize);
        
            quedata = sb.toString();
            
            agent.setAppSmartQue(quedata);
            
            // The sum counts the '1' characters; in the example above it is 99, which is stored
            // through setAgentIOS.
            int sum = 0;
            for (int s = 0; s < sb.length(); s++) {
                sum += Integer.parseInt(sb.substring(s, s+1));
            }
            agent.setAgentIOS(sum);
        }
    }
    
    /**
     * @description 환경설정 파일을 쓴다.
     */
    public void writeEnv() {
        try {
            // Uses the path chosen by setEnvDataPath or initialize; a null path makes the File
            // constructor throw, which is printed below.
            File f = new File(envDataPath);
            writeEnv(f, agentList);
            System.out.println("Save Environment File : "+agentList.size());
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    private void writeEnv(File file, ConcurrentHashMap<String, ConfigAgent> obj) throws IOException{
        // Class IDs follow registration order, so this list must match readEnv's exactly or the
        // file will not read back.
        Kryo kryo = new Kryo();
        kryo.register(ConcurrentHashMap.class);
        kryo.register(ConfigAgent.class);
        
        Output output = new Output(new FileOutputStream(file));
        kryo.writeObject(output, obj);
        // Closing the Output flushes its buffer to the file.
        output.close();
    }  

    /**
     * Static, so it can load a file without an Environment instance.
     */
    public static ConcurrentHashMap<String, ConfigAgent> readEnv(File file) throws IOException {
        Kryo kryo = new Kryo();
        kryo.register(ConcurrentHashMap.class);
        kryo.register(ConfigAgent.class);
        Input input = new Input(new FileInputStream(file));
        
        ConcurrentHashMap<String, ConfigAgent> retobj = kryo.readObject(input, ConcurrentHashMap.class);
        input.close();
        
        return retobj;
    }    
    
    public int getEnvironmentSize() {
        return agentList.size();
    }
    
    public void clearAgentList() {
        // Empties only the in-memory table; the file keeps its data until writeEnv runs.
        agentList.clear();
    }


}
