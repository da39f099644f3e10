package de.bravorix.kielkopf.andreas;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicLong;

import javax.swing.JTextField;

public class UdpHandler extends Thread {
	private final int MAMEPORT = 1979;
	private InetSocketAddress inetSocketAdress = null;
	
	/**
	 * A null ip means the local machine; the port is always MAMEPORT.
	 */
	private UdpHandler(String ip) { 
		// Erzeuge die Adresse, ohne Angabe wird der lokale Rechner benutzt
		  inetSocketAdress = new InetSocketAddress(ip==null?"127.0.0.1":ip, MAMEPORT);
	  }
	
	/**
	 * <p>
	 * Statische Objekte
	 * </p>
	 */
	private static UdpHandler analyzer = null;
	/**
	 * <p>
	 * Erzeuge einen Singleton-UDP_Analyzer, wenn er noch nicht vorhanden ist
	 * <br />der gestartete Thread nimmt dann auch eine Verbindung zum Spiel auf!
	 * </p>
	 * @return den Datagram erhalter
	 */
	synchronized public static UdpHandler getHandler(String ip) {
		// Erzeuge genau einen Analysierer der immer wieder versucht Verbindung aufzunehmen
		if (analyzer==null)  {
			// The ip only counts on the first call; later calls return the existing handler
			// unchanged.
			analyzer = new UdpHandler(ip);
			analyzer.setName("UdpHandler");
			analyzer.start();
		}
		return analyzer;
	}
	/**
	 * <p>
	 * Hole UDP Analyzer 
	 * </p>
	 * @return den vorhandenen Analyzer oder null
	 */
	synchronized public static UdpHandler getHandler() {
		return analyzer;
	}
	/**
	 * Die Funktion die von der Thread Instanz als Einsprungstelle benutzt wird.
	 * Sie baut die Verbindung auf und wertet danach jedes empfangene Paket aus.
	 */
	public void run () {
		while (true) {
			connect();
			try {
				for (;;) {
					byte[] packet = recievePacket();
					// The gap between the last two packets is made positive and capped at 100 ms.
					// For packets 16 ms apart this gives 16. The first packet follows a time of 0,
					// so it gives 100.
					UdpInterpreter.analysePacket(packet, Math.min(Math.abs(packetTime.get() - lastPacketTime.get()),100));
				}
			} catch (SocketException e) {
				// Every exception, including a receive timeout, ends the inner loop, and the
				// handler connects again.
				e.printStackTrace();
			} catch (SocketTimeoutException e) {
				// Systemausgabe
				System.out.print(".");
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// Packet ctmame.. 
	private final String CTMAME = "ctmame..";
	private final int UDP_PING_LEN = 8;		// Länge des Pakets
	
	private byte ping_out_byte = 0;
	private DatagramPacket ping_out_packet = null;
	private byte[] ping_out_puffer = null;

	/**
	 * Sending is allowed once the game has echoed the counter of the last ping sent.
	 */
	public boolean isReady2Send() {
		if (ping_in_byte == ping_out_byte) 
			return true;
		else 	
			return false;
	}
	
	private long[] pingsendTimes = new long[256];
	private double pingtime = 1.0;
	/**
	 * 
	 * @param tasten
	 * @throws SocketException
	 * @throws IOException
	 */
	public void sendPing(byte tasten) throws SocketException, IOException {
		// kurz auf die Antwort zum letzten Ping warten
		int timeout=10;
		// Waits at most about ten 1 ms sleeps for the echo, then sends anyway.
		while (!isReady2Send()) {
			try {
				sleep(1);
				timeout--;
			} catch (InterruptedException e) {
			}
			if (timeout<=0) {
				break;
			}
		}		
		if (ping_out_packet==null) {
			ping_out_puffer = CTMAME.getBytes();
			// The length of 8 equals the bytes of CTMAME. Bytes 6 and 7 are overwritten with the
			// keys and the counter on every send.
			ping_out_packet = new DatagramPacket(ping_out_puffer, UDP_PING_LEN, inetSocketAdress);
		}
		// The counter wraps from 127 to -128.
		ping_out_puffer[7] = ++ping_out_byte;
		ping_out_puffer[6] = tasten;
		this.getSocket().send(ping_out_packet);
		// Adding 128 maps the byte range -128..127 onto the indices 0..255 of pingsendTimes.
		pingsendTimes[ping_out_byte+128] = System.currentTimeMillis() ;
	}

	// Packet ctname
	private static final String CTNAME = "ctname  Max Mustermann (Musterort)....";
	/**
	 * Must not exceed the byte count of CTNAME, or the DatagramPacket constructor throws
	 * IllegalArgumentException.
	 */
	private static final int UDP_NAME_LEN = 38;		// Länge des Pakets
	private byte[] name_out_puffer =  null;  
	private DatagramPacket name_out_packet = null;
	private static final int CONNECT_MAX_TRYS = 60;
	private static final int CONNECT_TRY_TIMEOUT = 1000;
	public static final int UDP_LEN_EMPF = 1026;
	
	public enum Taste {
		HYPERSPACE(0),
		FEUER(1),
		SCHUB(2),
		RECHTS(3),
		LINKS(4),
		BIT5(5),
		BIT6(6),
		BIT7(7);
		
		public final byte maske;
		
		private Taste(int shift){
			// For BIT7, 1<<7 becomes -128 as a byte.
			maske = (byte) (1 << shift);
		}
		
		public final static byte getMaske(Taste... tasten) {
			// BIT6 is always set, so calling with no keys gives BIT6 alone.
			byte b = BIT6.maske;
			for (Taste t:tasten)
				b |= t.maske;
			return b;
		}
	}

	/**
	 * @throws IOException 
	 * @throws SocketException 
	 */
	public void sendName() throws SocketException, IOException {
		name_out_puffer =  CTNAME.getBytes();
		name_out_packet = new DatagramPacket(name_out_puffer, UDP_NAME_LEN, inetSocketAdress);
		// Replaces the last text byte with 0.
		name_out_puffer[UDP_NAME_LEN-1] = 0;
		this.getSocket().send(name_out_packet);
		System.out.print("Name");
	}

	/**
	 * Verbindung aufnehmen und dazu einige male einen Namen senden wenn wir keine Daten vom Spiel bekommen
	 */
	private void connect() {
		System.out.println("try:");
		// Each try sends a ping and the name, then waits up to SO_TIMEOUT for any packet. A
		// timeout or error leads to the next try one second later.
		for (int i = 0; i < CONNECT_MAX_TRYS; i++) {
			try {
				// Erster Ping:
				sendPing(Taste.BIT6.maske);
				sendName();
				@SuppressWarnings("unused")
				byte[] data = recievePacket();
				sendName();
				// Verbindung steht
				return;
				// SocketException | IOException | RuntimeException ... 
				// kommen wenn die Verbindung nicht zustande kam.
			} catch (SocketException e) {}
			catch (IOException e) {
			} catch (RuntimeException e) {
			}
			System.out.print(".");
			try {
				sleep(CONNECT_TRY_TIMEOUT);
			} catch (InterruptedException e) {
			}
		}
		try {
			// Only reached after all 60 tries have failed, which takes about a minute. It then
			// pauses 30 s before run calls connect again.
			sleep(CONNECT_TRY_TIMEOUT*30);
		} catch (InterruptedException e) {
		}
	}
	
	private DatagramPacket packet_in = null;
	private byte[] puffer_in = null;
	private final int SO_TIMEOUT = 200;
	private byte ping_in_byte = -1;
	private AtomicLong packetTime = new AtomicLong();
	private AtomicLong lastPacketTime = new AtomicLong();
	
	private byte[] recievePacket() throws SocketException, IOException {
		// Erzeuge (mit dem Puffer) ein Paket
		if (packet_in==null) {
			puffer_in = new byte[UDP_LEN_EMPF];
			packet_in = new DatagramPacket(puffer_in, UDP_LEN_EMPF);
		}
		// The same buffer is reused, so the returned array is overwritten by the next receive.
		this.getSocket().receive(packet_in);
		// Shifts the timestamps, so lastPacketTime holds the arrival time of the previous packet.
		lastPacketTime.set(packetTime.getAndSet(System.currentTimeMillis()));
		countFps(packetTime.get(),lastPacketTime.get());
		countPingtime();
		
		createTransferBuffer(packetTime.get());
		return puffer_in;
	}

	private void countPingtime() {
		// The last byte of each received packet is taken as the echoed ping counter.
		ping_in_byte = puffer_in[UDP_LEN_EMPF-1];
		long dif =packetTime.get()-pingsendTimes[ping_in_byte+128];
		// Exponential smoothing with weight 0.1. From 1.0 ms, a gap of 11 ms gives 0.9 + 1.1 = 2.0
		// ms.
		pingtime *= 0.9;
		pingtime += 0.1*dif;
	}

	private final Semaphore puffer_transfer_lock = new Semaphore(1);
	private final byte[] puffer_transfer = new byte[UDP_LEN_EMPF];
	private long puffer_packet_in_time;
	
	private void createTransferBuffer(long jetzt) {
		// The receive thread always waits for the lock, so readers only ever see a complete
		// packet.
		puffer_transfer_lock.acquireUninterruptibly();
		System.arraycopy(puffer_in, 0, puffer_transfer, 0, puffer_transfer.length);
		puffer_packet_in_time = jetzt;
		puffer_transfer_lock.release();
		
	}

	private int fpsCounter;
	private int fps;
	
	private void countFps(long pTime, long lastPTime) {
		fpsCounter++;
		// Counts packets until the wall-clock second changes. The packet that crosses the boundary
		// is still counted in the old second.
		if (pTime/1000 != lastPTime/1000) {
			fps = fpsCounter;
			fpsCounter=0;
			if (fpsTextField !=null)
				fpsTextField.setText(fps+" fps");
			if (pingTextField!=null)
				pingTextField.setText((int)pingtime+" ms");				
		}
		
	}

	private JTextField fpsTextField;
	public void setFPSTextfield(JTextField tf) {
		fpsTextField = tf;
	}

	private JTextField pingTextField;
	public void setPingTextfield(JTextField tf) {
		pingTextField = tf;
	}

	private DatagramSocket datagramSocket = null;
	/**
	 * Socket mit Verbindung zum Spiel.
	 * Das Spiel wird mit ctmame.. angefragt und antwortet darauf. 
	 * Der Socket blockiert beim Empfang höchstens bis zum Timeout.
	 * @return Einen senderfähigen blockierenden Socket 
	 * @throws SocketException
	 */
	private DatagramSocket getSocket() throws SocketException {
		if (datagramSocket==null) {
			DatagramSocket s = new DatagramSocket();
			// connect restricts sending and receiving to the game address. The timeout makes
			// receive throw SocketTimeoutException after 200 ms.
			s.setReuseAddress(true);
			s.setSoTimeout(SO_TIMEOUT);
			s.connect(inetSocketAdress);
			datagramSocket = s; 
		}
		return datagramSocket;
	}

	/**
	 * Das Semaphor puffer_transfer_lock beschützt den Puffer puffer_transfer. 
	 * Nur wenn der Puffer gerade nicht beschrieben wird, liefert diese Funktion 
	 * eine Kopie der Daten. 
	 * @param udpcopy - Puffer dem die Daten übergeben werden sollten
	 * @return Zeitstempel (in ms) dieses Pakets vom Empfang oder 0 wenn nicht erfolgreich
	 */
	public long getUDPCopy(byte[] udpcopy) {
		long erg = 0;
		// Returns 0 without copying if the length differs or the writer holds the lock.
		if (udpcopy.length == puffer_transfer.length) 
		if (puffer_transfer_lock.tryAcquire()) {
			System.arraycopy(puffer_transfer, 0, udpcopy, 0, puffer_transfer.length);
			erg = puffer_packet_in_time;
			puffer_transfer_lock.release();
		}
		return erg;
	}

	public long getPacketTime() {
		return packetTime.get();
	}

	
}
